// Stand-in for Chivox's OnCreateProcessListener: the outcome of creating the engine.
package com.chivox.core;

import com.chivox.cube.util.constant.ErrorCode;

public interface OnCreateProcessListener {
    void onCompletion(int resultCode, Engine engine);

    void onError(int resultCode, ErrorCode.ErrorMsg errorMsg);
}
