// Stand-in for Chivox's OnLaunchProcessListener: events of one recording and its score.
package com.chivox.core;

import com.chivox.cube.output.JsonResult;
import com.chivox.cube.output.RecordFile;
import com.chivox.cube.util.constant.ErrorCode;

public interface OnLaunchProcessListener {
    void onBeforeLaunch(long sessionId);

    void onAfterLaunch(int resultCode, JsonResult jsonResult, RecordFile recordFile);

    void onRealTimeVolume(double volume);

    void onError(int resultCode, ErrorCode.ErrorMsg errorMsg);
}
