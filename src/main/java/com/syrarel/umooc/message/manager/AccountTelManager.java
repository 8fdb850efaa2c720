/*
 * Sends three SMS-verification requests to the backend as asynchronous HTTP GETs and reports each
 * outcome through one shared two-method callback. checkTel asks whether a cellphone number is
 * accepted, getCode asks the server to send a code, and checkCode submits the typed code together
 * with a user ID. Network errors, JSON parse errors and negative answers all arrive as
 * onCheckTelFailed, so callers handle a single failure path. Each method keeps its latest
 * RequestCall in its own field so that cancel can stop any that are still running.
 */
package com.syrarel.umooc.message.manager;

import android.content.Context;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.WebURLConstans;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountTelManager {

    private Context mContext;
    /**
     * Each of these three fields holds only the most recent call of its kind. Starting a new
     * request of the same kind replaces the reference, so cancel reaches only that newest call.
     */
    private RequestCall checkCodeRequestCall;
    private RequestCall checkTelRequestCall;
    private RequestCall getCodeRequestCall;

    public AccountTelManager(Context context) {
        this.mContext = context;
    }

    /**
     * Shared by all three requests. Success carries no data. Failure carries a message that may be
     * a transport error, a parse error's text, the server's effective value, or the raw response
     * body.
     */
    public interface AccountCheckTelCallback {
        void onCheckTelSuccessed();
        void onCheckTelFailed(String errorMsg);
    }

    public void checkCode(String cellphone, String code, String userID, final AccountCheckTelCallback callback) {
        String url = String.format("%s/auth/checkSMSVerificationCode?cellphone=%s&code=%s&userId=%s", WebURLConstans.BACKEND_SERVICE_HOST, cellphone, code, userID);

        checkCodeRequestCall = HttpUtils.getCall(url);
        checkCodeRequestCall.asyncExecute(new RequestCall.RequestCallback() {

            @Override
            public void onFailed(RequestException errorMsg) {
                callback.onCheckTelFailed(errorMsg.message);
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    JSONObject jsonObject = new JSONObject(responseResult.getData());
                    // Only the exact string "OK" counts as valid, and any other value is passed on
                    // as the failure message. For example, a response {"effective":"EXPIRED"}
                    // reaches the caller as onCheckTelFailed("EXPIRED").
                    String effective = JsonUtil.getString(jsonObject, "effective");
                    if (effective.equals("OK")) {
                        callback.onCheckTelSuccessed();
                    } else {
                        callback.onCheckTelFailed(effective);
                    }
                } catch (JSONException e) {
                    // Parse failures become a RequestException with code 200 and go through this
                    // callback's own onFailed, so the caller sees them exactly like network
                    // errors.
                    onFailed(new RequestException(200, e.getMessage()));
                    e.printStackTrace();
                } catch (IOException e) {
                    onFailed(new RequestException(200, e.getMessage()));
                    e.printStackTrace();
                }

            }
        });
    }


    public void getCode(String cellphone, final AccountCheckTelCallback callback) {
        String url = String.format("%s/auth/generateSMSVerificationCode?cellphone=%s", WebURLConstans.BACKEND_SERVICE_HOST, cellphone);

        getCodeRequestCall = HttpUtils.getCall(url);
        getCodeRequestCall.asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException errorMsg) {
                callback.onCheckTelFailed(errorMsg.message);
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    JSONObject jsonObject = new JSONObject(responseResult.getData());
                    // Here the server answers with a boolean success flag rather than a string.
                    // When the flag is false, the whole response body becomes the failure message.
                    boolean success = JsonUtil.getBoolean(jsonObject, "success");
                    if (success) {
                        callback.onCheckTelSuccessed();
                    } else {
                        onFailed(new RequestException(200, responseResult.getData()));
                    }
                } catch (JSONException e) {
                    onFailed(new RequestException(200, e.getMessage()));
                    e.printStackTrace();
                } catch (IOException e) {
                    onFailed(new RequestException(200, e.getMessage()));
                    e.printStackTrace();
                }
            }
        });

    }

    public void checkTel(String cellphone, final AccountCheckTelCallback callback) {
        String url = String.format("%s/auth/checkCellphone?cellphone=%s", WebURLConstans.BACKEND_SERVICE_HOST, cellphone);

        checkTelRequestCall = HttpUtils.getCall(url);
        checkTelRequestCall.asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException errorMsg) {
                callback.onCheckTelFailed(errorMsg.message);
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    JSONObject jsonObject = new JSONObject(responseResult.getData());
                    // Unlike in checkCode, effective is read as a boolean here, and a false value
                    // hands the raw response body to onCheckTelFailed.
                    boolean success = JsonUtil.getBoolean(jsonObject, "effective");
                    if (success) {
                        callback.onCheckTelSuccessed();
                    } else {
                        onFailed(new RequestException(200, responseResult.getData()));
                    }
                } catch (JSONException e) {
                    onFailed(new RequestException(200, e.getMessage()));
                    e.printStackTrace();
                } catch (IOException e) {
                    onFailed(new RequestException(200, e.getMessage()));
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Skips calls that were never started (null) or have already finished, so cancel can be called
     * at any time, even more than once.
     */
    private void cancelRequestCall(RequestCall requestCall){
        if(requestCall != null && requestCall.isExecuting()){
            requestCall.cancel();
        }
    }

    public void cancel(){
        cancelRequestCall(checkCodeRequestCall);
        cancelRequestCall(checkTelRequestCall);
        cancelRequestCall(getCodeRequestCall);
    }

}
