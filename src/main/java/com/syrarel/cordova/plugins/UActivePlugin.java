/*
 * Cordova plugin that turns JavaScript actions into Android screen launches. execute reads the
 * action and its arguments and hands off to activeDetail or createClass. It reports success to the
 * callback as soon as the launch is requested, not when the screen closes. Both helpers read the
 * current account from the manager factory and use whether it is a student account to choose the
 * screen or extras.
 */
package com.syrarel.cordova.plugins;

import android.content.Intent;

import com.syrarel.cordova.WebActivity;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooctea.activity.CreateClassActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UActivePlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // args[0] must be an object with an int "type" and a string "destionUrl"; a missing key
        // makes getInt or getString throw JSONException out of execute before anything starts.
        if ("goToActiveDetail".equals(action)) {
            JSONObject jsonObject = args.getJSONObject(0);
            int type = jsonObject.getInt("type");
            String url = jsonObject.getString("destionUrl");
            activeDetail(type, url);
            callbackContext.success();
            return true;
        } else if ("creatClass".equals(action) || "joinClass".equals(action)) {
            createClass();
            callbackContext.success();
            return true;
        }
        // Unhandled actions return whatever the base execute returns.
        return super.execute(action, args, callbackContext);
    }


    private void createClass() {
        Account account = ManagerFactory.managerFactory().accountManager().getAccount();
        // Students get a web page whose URL is the join-class constant followed directly by the
        // account token. All other accounts get the native create-class screen.
        if (account.isStu()) {
            Intent intent = new Intent(cordova.getActivity(), WebActivity.class);
            intent.putExtra(WebActivity.URL_KEY, WebURLConstans.JOIN_CLASS + account.getToken());
            cordova.getActivity().startActivity(intent);
        } else {
            CreateClassActivity.navSelf(cordova.getActivity());
        }
    }

    private void activeDetail(int type, String url) {
        Account account = ManagerFactory.managerFactory().accountManager().getAccount();
        // Types 1, 2 and 5 open a bundled asset page with the url as its hash route, so url "abc"
        // gives "/activity/index.html#/abc". Type 3 opens the url as given. Any other type starts
        // nothing, yet execute still reports success.
        switch (type) {
            case 1:
            case 2:
            case 5: {
                String path = String.format("/activity/index.html#/%s", url);
                Intent intent = WebActivity.intentAsset(cordova.getActivity(), path, false);
                cordova.getActivity().startActivity(intent);
            }
            break;
            case 3:
                Intent intent = new Intent(cordova.getActivity(), WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only non-student accounts get SHOW_HEADER set to false; students keep whatever
                // default WebActivity uses.
                if (!account.isStu()) {
                    intent.putExtra(WebActivity.SHOW_HEADER, false);
                }
                intent.putExtra(WebActivity.URL_KEY, url);
                cordova.getActivity().startActivity(intent);
                break;

        }
    }

}
