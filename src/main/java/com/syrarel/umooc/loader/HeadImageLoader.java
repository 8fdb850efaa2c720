/*
 * Uploads a JSON payload to the avatar-update endpoint with its own POST, then routes the HTTP
 * outcome through handleResponse, handleSucceed and handleFail itself. The response is parsed into
 * jsonObject, and handleSucceed reports that object's boolean "success" field to the callback.
 * Both handleSucceed and handleFail call the callback without a null check, so setCallBack has to
 * run before sendImage.
 */
package com.syrarel.umooc.loader;

import android.content.Context;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.RequestParams;
import com.ralberio.okhttp.exception.RequestException;
import com.syrarel.umooc.util.StringUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadImageLoader extends BaseLoader{

    /**
     * Formatted with BACKEND_SERVICE_HOST in sendImage.
     */
    private final String UPDATE_HEADIMAGE_URL = "%s/user/updateAvatar";

    public interface HeadImageLoaderCallBack{
        void updateImageSucceed(boolean success);
        void updateImageFail();
    }

    private HeadImageLoaderCallBack headImageLoaderCallBack;

    private JSONObject jsonObject;

    public void setCallBack(HeadImageLoaderCallBack callBack){
        this.headImageLoaderCallBack = callBack;
    }

    public HeadImageLoader(Context context) {
        super(context);
    }

    /**
     * mJson is sent unchanged as the request body, labelled as UTF-8 JSON. The request is built
     * from finalUrl.
     */
    public void sendImage(String mJson) {
        String finalUrl = String.format(UPDATE_HEADIMAGE_URL, BACKEND_SERVICE_HOST);
        setUrl(String.format(UPDATE_HEADIMAGE_URL, BACKEND_SERVICE_HOST));

        RequestParams jsonRequestParams = new RequestParams(finalUrl);
        jsonRequestParams.setData(mJson);
        jsonRequestParams.setContentType("application/json;charset=UTF-8");
        HttpUtils.postCall(jsonRequestParams).asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException e) {
                handleFail();
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    // Reading the body may throw IOException, which is reported as a failure like
                    // an unparsable body.
                    if (handleResponse(responseResult.getData())) {
                        handleSucceed();
                    } else {
                        handleFail();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handleFail();
                }
            }
        });
    }

    @Override
    public boolean handleResponse(String repsonse) {
        boolean success = true;

        // Bodies rejected by StringUtil.valid fail without being parsed.
        if (!StringUtil.valid(repsonse)) {
            success = false;
        } else {
            try {
                jsonObject = new JSONObject(repsonse);
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }
        }

        return success;
    }

    @Override
    public void handleSucceed() {
        try {
            // A missing or non-boolean "success" field throws here and is turned into
            // updateImageFail. A true or false value is passed on as is.
            headImageLoaderCallBack.updateImageSucceed(jsonObject.getBoolean("success"));
        } catch (JSONException e) {
            e.printStackTrace();
            handleFail();
        }
    }

    @Override
    public void handleCancel() {

    }

    @Override
    public void handleFail() {
        headImageLoaderCallBack.updateImageFail();
    }

    @Override
    public void handleDestroy() {

    }
}
