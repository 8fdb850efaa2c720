/*
 * Sends user feedback and checks for upgrades through two separate FeedsLoader instances, one for
 * each kind of request. Each loader is built on first use and kept for later calls. Every public
 * call first stores the caller's callback in a field, and the loader's listener reads that field
 * when a response arrives, so the result goes to the callback from the most recent call. Each
 * listener forwards only its own kind of event and ignores the other two methods.
 */
package com.syrarel.umooc.manager;

import android.content.Context;

import com.syrarel.umooc.loader.FeedsLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedsManager {
    private Context mContext;
    private FeedsLoader mFeedsFeedbackLoader;
    private FeedsFeedbackCallback mFeedsFeedbackCallback;
    private FeedsLoader mFeedsUpgradeLoader;
    private FeedsUpgradeCallback mFeedsUpgradeCallback;

    public FeedsManager(Context context) {
        mContext = context;
    }

    /**
     * Token and user id are copied from the account manager only when the loader is first built,
     * so later calls reuse the values that were current then. The numeric user id is turned into a
     * string by concatenation.
     */
    public void requestFeedback(String feedback, FeedsFeedbackCallback feedsFeedbackCallback) {
        mFeedsFeedbackCallback = feedsFeedbackCallback;
        if (mFeedsFeedbackLoader == null) {
            mFeedsFeedbackLoader = new FeedsLoader(mContext);
            AccountManager accountManager = ManagerFactory.managerFactory().accountManager();
            mFeedsFeedbackLoader.setToken(accountManager.getToken());
            mFeedsFeedbackLoader.setUserId(accountManager.getUserId() + "");
            mFeedsFeedbackLoader.setFeedsLoaderCallback(new FeedsLoader.FeedsLoaderCallback() {
                @Override
                public void onFeedbackSucceed() {
                    if (mFeedsFeedbackCallback != null) {
                        mFeedsFeedbackCallback.onFeedbackSucceed();
                    }
                }

                @Override
                public void onFeedbackFail(String message) {
                    if (mFeedsFeedbackCallback != null) {
                        mFeedsFeedbackCallback.onFeedbackFail(message);
                    }
                }

                // Upgrade events are not expected on the feedback loader and are dropped.
                @Override
                public void onUpgradeSucceed(JSONObject upgradeJson) {

                }

                @Override
                public void onUpgradeFail(String message) {

                }
            });
        }
        // A JSONException from building the request is only printed. Neither callback method runs,
        // so the caller gets no result in that case.
        try {
            mFeedsFeedbackLoader.requestFeedback(feedback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors requestFeedback with its own loader, so feedback and upgrade requests keep separate
     * callbacks and credentials.
     */
    public void requestUpgrade(FeedsUpgradeCallback feedsUpgradeCallback) {
        mFeedsUpgradeCallback = feedsUpgradeCallback;
        if (mFeedsUpgradeLoader == null) {
            mFeedsUpgradeLoader = new FeedsLoader(mContext);
            AccountManager accountManager = ManagerFactory.managerFactory().accountManager();
            mFeedsUpgradeLoader.setToken(accountManager.getToken());
            mFeedsUpgradeLoader.setUserId(accountManager.getUserId() + "");
            mFeedsUpgradeLoader.setFeedsLoaderCallback(new FeedsLoader.FeedsLoaderCallback() {
                @Override
                public void onFeedbackSucceed() {

                }

                @Override
                public void onFeedbackFail(String message) {

                }

                @Override
                public void onUpgradeSucceed(JSONObject versionMap) {
                    if (mFeedsUpgradeCallback != null) {
                        mFeedsUpgradeCallback.onUpgradeSucceed(versionMap);
                    }
                }

                @Override
                public void onUpgradeFail(String message) {
                    if (mFeedsUpgradeCallback != null) {
                        mFeedsUpgradeCallback.onUpgradeFail(message);
                    }
                }
            });
        }
        mFeedsUpgradeLoader.requestUpgrade();
    }


    public interface FeedsFeedbackCallback {
        void onFeedbackSucceed();

        void onFeedbackFail(String message);
    }

    public interface FeedsUpgradeCallback {
        void onUpgradeSucceed(JSONObject versionMap);

        void onUpgradeFail(String message);
    }
}
