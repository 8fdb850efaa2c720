/*
 * Sends user feedback as a JSON POST and checks for app updates with a GET, sharing one loader and
 * one callback. Each request method sets the URL and records its kind in mFeedsLoaderRequestType.
 * handleResponse, handleSucceed and handleFail all branch on that field, so starting a second
 * request before the first finishes changes how the first one's result is routed. Every callback
 * call is guarded by a null check, so results are dropped silently when no callback is set.
 */
package com.syrarel.umooc.loader;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交用户反馈，检查更新
 */
public class FeedsLoader extends BaseLoader {
    private static final String FEEDBACK_REQUEST_FORMAT = "%s/feeds/feedback?role=9";
    private static final String UPGRADE_REQUEST_FORMAT  = "%s/feeds/checkupdate?role=9";
    /**
     * Request kinds stored in mFeedsLoaderRequestType. Any other value, including the initial 0,
     * makes every handler do nothing.
     */
    private static final int FEEDS_LOADER_REQUEST_TYPE_FEEDBACK_REQUEST = 1;
    private static final int FEEDS_LOADER_REQUEST_TYPE_UPGRADE_REQUEST  = 2;

    private int  mFeedsLoaderRequestType;
    /**
     * Parsed update-check response. It stays null when the body is empty, and handleSucceed treats
     * null as an upgrade failure.
     */
    private JSONObject mVersionMap;
    private String mUserId;
    
    public interface FeedsLoaderCallback {
        public void onFeedbackSucceed();
        public void onFeedbackFail(String errorMsg);
        
        public void onUpgradeSucceed(JSONObject jsonObject);
        public void onUpgradeFail(String errorMsg);
    }

    private FeedsLoaderCallback mFeedsLoaderCallback;

    public FeedsLoader(Context context) {
        super(context);
    }

    public void setFeedsLoaderCallback(FeedsLoaderCallback feedsLoaderCallback) {
        mFeedsLoaderCallback = feedsLoaderCallback;
    }
    
    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
    
    /**
     * Sends a body with "userid", "content" and "versionCode". With org.json, putting a null value
     * removes the key, so a null user id or an unknown version leaves that key out of the body.
     */
    public void requestFeedback(String feedback) throws JSONException {
        setUrl(String.format(FEEDBACK_REQUEST_FORMAT, BACKEND_SERVICE_HOST));
        mFeedsLoaderRequestType = FEEDS_LOADER_REQUEST_TYPE_FEEDBACK_REQUEST;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", mUserId); 
        jsonObject.put("content", feedback);
        
        // Stays null if the package lookup fails. versionCode then carries the versionName string
        // or nothing.
        String appVersion = null;
        try {
            appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } 
        jsonObject.put("versionCode", appVersion);
        
        String jsonText = jsonObject.toString();
        executePost(jsonText);
    }
    
    public void requestUpgrade() {
        // Cleared first so a result from an earlier check cannot be reported for this one.
        mVersionMap = null;
        setUrl(String.format(UPGRADE_REQUEST_FORMAT, BACKEND_SERVICE_HOST));
        mFeedsLoaderRequestType = FEEDS_LOADER_REQUEST_TYPE_UPGRADE_REQUEST;
        executeGet();
    }
    
    @Override
    public boolean handleResponse(String repsonse) {
        // A null or empty body counts as success. A feedback response body is never inspected.
        boolean handleResponseResult = true;

        if (repsonse != null && repsonse.length() > 0) {
            if (mFeedsLoaderRequestType == FEEDS_LOADER_REQUEST_TYPE_FEEDBACK_REQUEST) {
            } else if (mFeedsLoaderRequestType == FEEDS_LOADER_REQUEST_TYPE_UPGRADE_REQUEST) {
                try {
                    // Only a body that is not valid JSON makes this request fail.
                    mVersionMap = new JSONObject(repsonse);
                } catch (Exception e) {
                    e.printStackTrace();
                    handleResponseResult = false;
                }
            }
        }

        return handleResponseResult;
    }
    
    @Override
    public void handleSucceed() {
        if (mFeedsLoaderRequestType == FEEDS_LOADER_REQUEST_TYPE_FEEDBACK_REQUEST) {
            if (mFeedsLoaderCallback != null) {
                mFeedsLoaderCallback.onFeedbackSucceed();
            }
        } else if (mFeedsLoaderRequestType == FEEDS_LOADER_REQUEST_TYPE_UPGRADE_REQUEST) {
            if (mFeedsLoaderCallback != null) {
                // An empty update response reaches here with mVersionMap still null and is
                // reported through onUpgradeFail with no message.
                if (mVersionMap != null) {
                    mFeedsLoaderCallback.onUpgradeSucceed(mVersionMap);
                } else {
                    mFeedsLoaderCallback.onUpgradeFail(null);
                }
            }
        }
    }

    @Override
    public void handleCancel() {

    }

    @Override
    public void handleFail() {
        // Failures are reported with a null message for both kinds.
        if (mFeedsLoaderRequestType == FEEDS_LOADER_REQUEST_TYPE_FEEDBACK_REQUEST) {
            if (mFeedsLoaderCallback != null) {
                mFeedsLoaderCallback.onFeedbackFail(null);
            }
        } else if (mFeedsLoaderRequestType == FEEDS_LOADER_REQUEST_TYPE_UPGRADE_REQUEST) {
            if (mFeedsLoaderCallback != null) {
                mFeedsLoaderCallback.onUpgradeFail(null);
            }
        }
    }

    @Override
    public void handleDestroy() {

    }

}
