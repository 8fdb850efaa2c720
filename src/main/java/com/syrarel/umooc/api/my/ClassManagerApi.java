/*
 * Wraps two class-management calls: listing a user's class applications and creating a class. Both
 * store their running RequestCall in one field, so cancel aborts whichever request started last.
 * Results go to a Handler, but the two methods use different what codes, so the receiver must
 * follow each method's rules.
 */
package com.syrarel.umooc.api.my;

import android.os.Handler;
import android.os.Message;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.JsonRequestParams;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.syrarel.umooc.api.BaseApi;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooc.vo.CreateClassVO;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassManagerApi extends BaseApi{

    private RequestCall requestCall;

    /**
     * The handler is used without a null check, so callers must pass a non-null one.
     */
    public void allClassApply(int userId, final Handler handler){
        String url = String.format("%s/class/getAllClassApply/%d",WebURLConstans.BACKEND_SERVICE_HOST, userId);
        requestCall = HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException errorMsg) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {

                try {
                    // Outcomes: what 1 with a JSONArray means applications exist. what 1 with a
                    // null obj means none, from empty data or an empty array. what 0 means the
                    // request or the parsing failed.
                    if (StringUtil.valid(responseResult.getData())) {
                        Message message = Message.obtain();
                        message.what = 1;
                        try {
                            JSONArray jsonArray = new JSONArray(responseResult.getData());
                            // An empty array becomes null, so the receiver only needs to test obj
                            // for null to detect that there are no applications.
                            if (jsonArray.length() <= 0) {
                                jsonArray = null;
                            }
                            message.obj = jsonArray;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });

    }

    /**
     * Sends a JSON body with the user ID, class name, join and quit approval flags and the chosen
     * course IDs to the create endpoint.
     */
    public void createClass(int userId, final CreateClassVO createClassVO, final Handler handler){
        if(null != handler){
            String url = String.format("%s/class/create",WebURLConstans.BACKEND_SERVICE_HOST);
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("userId",userId);
                jsonObject.put("name",createClassVO.getClassName());
                // The approval flags go in as booleans, under the keys joinApproval and
                // quitApproval.
                jsonObject.put("joinApproval",createClassVO.isJoinClassFlag());
                jsonObject.put("quitApproval",createClassVO.isExitClassFlag());
                jsonObject.put("selectCourseIDs",createClassVO.getChooseCourseIDs());

                JsonRequestParams jsonRequestParams = new JsonRequestParams(url).setData(jsonObject);

                requestCall = HttpUtils.postCall(jsonRequestParams).asyncExecute(new RequestCall.RequestCallback() {
                    @Override
                    public void onFailed(RequestException errorMsg) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccessed(RequestCall.ResponseResult responseResult) {
                        try {
                            // The reply body is parsed as a JSON object, and only its code field
                            // is passed on.
                            JSONObject jsonObject = new JSONObject(responseResult.getData());

                            String result = JsonUtil.getString(jsonObject,"code");
                            // On success obj carries the server's code value as a string. Every
                            // failure sends what 0 with a null obj, so a null obj means the
                            // request did not complete.
                            handler.sendMessage(Message.obtain(handler,0,result));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
            } catch (JSONException e) {
                // If building the body throws, for example a NullPointerException when
                // createClassVO is null, the error is only printed and the handler receives no
                // message.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void cancel() {
        // Base cancellation runs first. The stored call is then aborted and cleared.
        super.cancel();
        if(null != requestCall){
            requestCall.cancel();
            requestCall = null;
        }
    }
}
