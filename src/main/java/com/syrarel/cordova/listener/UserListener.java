/*
 * Handles account actions from the web page. login and findpwd return the unescaped login name and
 * password to the calling activity as result code 10 and close it. getUser answers with the stored
 * account as a JSON object. back and forward call goBack and goForward. Names not matched by the
 * chain go to the base class, whose answer is returned.
 */
package com.syrarel.cordova.listener;

import android.content.Intent;

import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.util.EscapeUtil;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListener extends BaseCordovaListener {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// True for the actions handled here; the base class decides for the others.
		boolean result = true;
		if (action.equals("back")) {
			goBack();
		} else if (action.equals("forward")) {
			goForward();
		} else if (action.equals("register")) {
			onRegister();
		} else if (action.equals("login")) {
			login(args);
		} else if (action.equals("update")) {
			onUpdateUserInfo();
		} else if (action.equals("class")) {
			onJoinClass();
		} else if (action.equals("active")) {

		} else if (action.equals("findpwd")){
		    findPwd(args);
        }else if (action.equals("getUser")) {
            try {
                JSONObject userJson = new JSONObject();
                // The factory is checked with the activity before managerFactory() is used to
                // reach the account manager.
                ManagerFactory.checkManagerFactory(cordova.getActivity());
                Account account = ManagerFactory.managerFactory().accountManager().getAccount();
				userJson.put("userID", account.getUserID());
				userJson.put("loginName", account.getLoginName());
				userJson.put("name", account.getUser().getName());
				userJson.put("telphone", account.getUser().getTelphone());
				userJson.put("email", account.getUser().getEmail());
				userJson.put("token", account.getToken());
				userJson.put("role", account.getUser().getRole());
				// sex is sent as a boolean: 1 gives true, and any other value, such as 0 or 2,
				// gives false.
				userJson.put("sex", account.getUser().getSex() == 1 ? true : false);
				userJson.put("avatar", account.getUser().getAvatar());
				callbackContext.success(userJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return super.execute(action, args, callbackContext);
		}
		return result;
	}

    private void findPwd(JSONArray args) {
        // A null or empty array closes the activity with no result set. A one-element array throws
        // on getString(1), and the catch gives the same plain finish.
        if (args != null && args.length() > 0) {
            try {
                // Both fields pass through EscapeUtil.unescape before being placed in the result
                // Intent.
                String loginname = EscapeUtil.unescape(args.getString(0));
                String password = EscapeUtil.unescape(args.getString(1));

                Intent data = new Intent();
                data.putExtra("loginname", loginname);
                data.putExtra("password", password);

                // The caller reads back result code 10 with the loginname and password extras.
                // login builds exactly the same result.
                cordova.getActivity().setResult(10, data);
                cordova.getActivity().finish();

            } catch (JSONException e) {
                e.printStackTrace();
                cordova.getActivity().finish();
            }
        } else {
            cordova.getActivity().finish();
        }
    }

    private void onJoinClass() {
	}

	private void login(JSONArray args) {
		// Same handling as findPwd: fewer than two elements, or a null array, ends in finish()
		// without result data.
		if (args != null && args.length() > 0) {
			try {
				String loginname = EscapeUtil.unescape(args.getString(0));
				String password = EscapeUtil.unescape(args.getString(1));

				Intent data = new Intent();
				data.putExtra("loginname", loginname);
				data.putExtra("password", password);

				cordova.getActivity().setResult(10, data);
				cordova.getActivity().finish();

			} catch (JSONException e) {
				e.printStackTrace();
				cordova.getActivity().finish();
			}
		} else {
			cordova.getActivity().finish();
		}
	}

	private void onExitClass() {
	}

	private void onRegister() {
	}

	private void onUpdateUserInfo() {
	}
}
