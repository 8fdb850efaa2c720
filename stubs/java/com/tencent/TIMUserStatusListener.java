// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
