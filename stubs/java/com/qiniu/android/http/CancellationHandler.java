// Stand-in for Qiniu's CancellationHandler: asked while uploading whether to stop.
package com.qiniu.android.http;

public interface CancellationHandler {
    boolean isCancelled();
}
