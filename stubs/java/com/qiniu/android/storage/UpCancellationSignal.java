// Stand-in for Qiniu's UpCancellationSignal.
package com.qiniu.android.storage;

import com.qiniu.android.http.CancellationHandler;

public interface UpCancellationSignal extends CancellationHandler {
}
