/*
 * Fetches a user's growth record for a given role and posts it to a Handler with what 0. The
 * running call is kept in a field so cancel can abort it. Request or parse failures send a freshly
 * constructed Growth instead of null, so the receiver gets a default object and never a missing
 * one.
 */
package com.syrarel.umooc.api.my;

import android.os.Handler;
import android.os.Message;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.syrarel.umooc.api.BaseApi;
import com.syrarel.umooc.model.Growth;
import com.syrarel.umooc.util.WebURLConstans;

import java.io.IOException;

public class GrowthApi extends BaseApi{

    private RequestCall requestCall;

    public void userGrowth(int userId, int role, final Handler handler){
        // User ID and role are both query parameters, so user 7 with role 2 gives
        // ?userId=7&role=2.
        String url = String.format("%s/growth/getGrowthByUserId?userId=%d&role=%d",WebURLConstans.BACKEND_SERVICE_HOST,userId,role);
        requestCall = HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException errorMsg) {
                handler.sendMessage(Message.obtain(handler, 0, new Growth()));
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    handler.sendMessage(Message.obtain(handler,0,responseResult.getObjectData(Growth.class)));
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendMessage(Message.obtain(handler, 0, new Growth()));
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Base cancellation runs first. The stored call is then aborted and cleared, so calling
        // cancel twice has no further effect.
        super.cancel();
        if(null != requestCall){
            requestCall.cancel();
            requestCall = null;
        }
    }
}
