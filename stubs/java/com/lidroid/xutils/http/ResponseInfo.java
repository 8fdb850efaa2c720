// Stand-in for xUtils 2's ResponseInfo: the result of a finished transfer.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
