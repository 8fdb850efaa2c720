/*
 * Opens a one-to-one chat screen when the page sends goToChat with a JSON object holding userName
 * and name. Other actions go to the base class only if the first argument reads as a JSON object;
 * otherwise execute returns false.
 */
package com.syrarel.cordova.listener;

import com.tencent.TIMConversationType;
import com.syrarel.chat.view.ChatActivity;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.StringUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

public class UMessage extends BaseCordovaListener {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        JSONObject jsonObject = null;
        try {
            // Any failure reading argument 0 as an object is printed and leaves jsonObject null,
            // which makes the whole call return false.
            jsonObject = args.getJSONObject(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            if ("goToChat".equals(action)) {
                final String userName = JsonUtil.getString(jsonObject, "userName");
                final String name = JsonUtil.getString(jsonObject, "name");
                if (StringUtil.valid(userName) && StringUtil.valid(name)) {
                    // The chat screen is opened through webView.post rather than directly on the
                    // calling thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            ChatActivity.navToChat(cordova.getActivity(), userName, name, TIMConversationType.C2C);
                        }
                    });
                }
                // goToChat returns true even when userName or name is empty and no chat opens.
                return true;
            }
            result = super.execute(action, args, callbackContext);
        }
        return result;
    }
}
