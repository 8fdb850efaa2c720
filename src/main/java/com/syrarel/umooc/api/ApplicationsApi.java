/*
 * Fetches the list of small apps a user may access and hands the result to an Android Handler. One
 * lazily created instance is shared through instance(). Every outcome arrives with what set to 0.
 * On success obj holds the parsed ApplicationPO list; on request or parse failure obj is null, so
 * the receiver tells the cases apart by obj alone.
 */
package com.syrarel.umooc.api;

import android.os.Handler;
import android.os.Message;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.syrarel.umooc.model.ApplicationPO;
import com.syrarel.umooc.util.WebURLConstans;

import java.io.IOException;

public class ApplicationsApi extends BaseApi<String> {

    private static ApplicationsApi applicationsApi;

    private ApplicationsApi(){

    }

    public static ApplicationsApi instance(){
        if(null == applicationsApi){
            applicationsApi = new ApplicationsApi();
        }
        return applicationsApi;
    }

    public void getApps(int userId, final Handler handler){
        // With no handler there is nothing to report to, so no request is made.
        if(null != handler){
            String url = String.format("%s/smallApp/accessList?userId=%d",WebURLConstans.BACKEND_SERVICE_HOST, userId);
            HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback() {
                @Override
                public void onFailed(RequestException errorMsg) {
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onSuccessed(RequestCall.ResponseResult responseResult) {
                    try {
                        // The message is taken from the shared pool and already targets the given
                        // handler.
                        Message message = Message.obtain(handler,0,responseResult.getListObjectData(ApplicationPO.class));
                        handler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }

    }
}
