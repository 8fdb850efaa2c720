// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
