/*
 * Holds the logged-in Account, cached in ACache under the key "user", and runs the login,
 * profile-update and password-change requests. The constructor restores the cached account or
 * starts an empty one. performLogin records the login name and password before calling login, and
 * a successful login copies that password, and the name if the server omitted it, into the new
 * Account. Each successful change writes mAccount back to "user", so a later AccountManager sees
 * it. The three RequestCall fields let cancel abort requests in flight before resetting the
 * account.
 */
package com.syrarel.umooc.manager;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.JsonRequestParams;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.core.Session;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.service.LogService;
import com.syrarel.umooc.user.loader.UserLoader;
import com.syrarel.umooc.util.EncryptUtils;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.WebURLConstans;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    private Context mContext;
    private Account mAccount;
    /**
     * Kept so cancel can abort whichever of the three requests is still executing.
     */
    private RequestCall loginRequestCall;
    private RequestCall updateRequestCall;
    private RequestCall updatePwdRequestCall;

    public interface AccountManagerCallback {
        public void onLoginSucceed();

        public void onLoginFail(String errorMsg);

        public void onTagsSuccessed(Set<String> tags);

        public void onTagsFail(String errorMsg);
    }

    public interface AccountUpdateCallback {
        public void onUpdateInfoSuccessed();

        public void onUpdateInfoFailed(String msg);

        public void onUpdatePwdSuccessed();

        public void onUpdatePwdFailed(String msg);
    }

    public AccountManager(Context context) {
        mContext = context;
        // On a cache miss an empty Account is used, so the getters start from a non-null account.
        mAccount = (Account) ACache.get(mContext).getAsObject(
                "user");
        if (mAccount == null) {
            mAccount = new Account();
        }
    }

    /**
     * Replaces the account with a fresh one that carries over only the login name and caches it.
     * The token, user info and password are dropped.
     */
    public void performReset() {
        String username = mAccount.getLoginName();
        mAccount = null;
        ACache.get(mContext).remove("user");
        mAccount = new Account();
        mAccount.setLoginName(username);
        ACache.get(mContext).put("user", mAccount);
    }

    /**
     * When isMD5 is "1" the password is taken as already hashed and sent unchanged. Any other
     * value, including null, hashes it with EncryptUtils.md5Encrypt first.
     */
    private void login(String loginname, String password, String isMD5,
                       final AccountManagerCallback callback) throws Exception {
        String url = String.format("%s/login", WebURLConstans.BACKEND_SERVICE_HOST);
        JsonRequestParams jsonRequestParams = new JsonRequestParams(url);
        jsonRequestParams.putJsonValue("loginName", loginname)
                .putJsonValue("password", "1".equals(isMD5) ? password : EncryptUtils.md5Encrypt(password));
        loginRequestCall = HttpUtils.postCall(jsonRequestParams);
        loginRequestCall.asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException errorMsg) {
                LogUtil.err("errorMsg====" + errorMsg);
                // Clears the push alias and tags with an empty alias and an empty tag set.
                JPushInterface.setAliasAndTags(mContext, "", new HashSet<String>());
                if (callback != null) {
                    String msg = null;
                    try {
                        // Code -1 skips body parsing. Otherwise the error message is parsed as
                        // JSON and its "message" field is shown. If nothing was extracted, the
                        // finally block uses server_error for codes 400 to 499: a 401 with a
                        // non-JSON body yields server_error, while a 500 yields a null message.
                        if (errorMsg.code != -1) {
                            Object obj = new JSONObject(errorMsg.message).get("message");
                            if (obj != null) {
                                msg = String.valueOf(obj);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (msg == null && errorMsg.code >= 400 && errorMsg.code < 500) {
                            msg = ResourceUtils.getString(LEIApplication.getInstance(), R.string.server_error);
                        }
                        callback.onLoginFail(msg);
                    }
                }
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                // When isSuccessful is false, no callback runs and mAccount stays unchanged.
                if (responseResult.isSuccessful()) {
                    try {
                        Account account = Account.parseJson(responseResult.getData());
                        // The parsed account has no password, so the one stored by performLogin is
                        // carried over.
                        account.setPassword(mAccount.getPassword());
                        // If the server returns no usable login name, the typed one is copied into
                        // the account and its user record.
                        if (!StringUtil.valid(account.getLoginName())) {
                            account.setLoginName(mAccount.getLoginName());
                            account.getUser().setLoginName(mAccount.getLoginName());
                            account.getUser().setUserName(mAccount.getLoginName());
                        }
                        mAccount = account;
                        // The session and cache are updated before saveUser, so a DbException from
                        // saving the user still leaves the account in place and is reported as a
                        // successful login.
                        Session.session().setAccount(mAccount);
                        ACache.get(mContext).put("user", mAccount);
                        // 登录日志
                        Intent intent = new Intent(mContext, LogService.class);
                        intent.setAction("1");
                        mContext.sendBroadcast(intent);
                        UserLoader loader = new UserLoader(mContext);
                        loader.saveUser(mAccount.getUser());
                        if (callback != null) {
                            callback.onLoginSucceed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        JPushInterface.setAliasAndTags(mContext, "", new HashSet<String>());
                        if (callback != null) {
                            callback.onLoginFail(null);
                        }
                    } catch (IOException e) {
                        JPushInterface.setAliasAndTags(mContext, "", new HashSet<String>());
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onLoginFail(null);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onLoginSucceed();
                        }
                    }

                }
            }
        });
    }

    public void performLogin(String loginName, String password, String devicetoken,
                             String isMD5, AccountManagerCallback callback) {
        if (mAccount == null)
            mAccount = new Account();
        // The cached name is trimmed, while login sends loginName as given.
        mAccount.setLoginName(loginName.trim());
        mAccount.setPassword(password);
        try {
            login(loginName, password, isMD5, callback);
        } catch (Exception e) {
            // Exceptions thrown while building the request are only printed, and the callback is
            // not invoked.
            e.printStackTrace();
        }
    }

    /**
     * Null or already finished calls are left alone.
     */
    private void cancelRequestCall(RequestCall requestCall) {
        if (requestCall != null) {
            if (requestCall.isExecuting()) {
                requestCall.cancel();
            }
        }
    }

    /**
     * Aborts any running request, then resets the account to just its login name.
     */
    public void cancel() {
        cancelRequestCall(loginRequestCall);
        cancelRequestCall(updateRequestCall);
        cancelRequestCall(updatePwdRequestCall);
        performReset();
    }

    public void updateUserInfo(final HashMap<String, String> arg, final AccountUpdateCallback callback) {
        // A one-element array lets the anonymous callback store the server's "detail" text. It is
        // null until a response is parsed, so a network failure falls back to the generic message.
        final String[] error = new String[1];
        error[0] = null;

        String finalUrl = String.format("%s/auth/user?role=9", WebURLConstans.BACKEND_SERVICE_HOST);
        JsonRequestParams jsonRequestParams = new JsonRequestParams(finalUrl);
        // Every key in arg is sent. Only name, email, sex, telephone and studentID are copied into
        // the local user afterwards.
        jsonRequestParams.setData(new JSONObject(arg));
        updateRequestCall = HttpUtils.postCall(jsonRequestParams);

        updateRequestCall.asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException errorMsg) {
                if (error[0] == null) {
                    error[0] = ResourceUtils.getString(LEIApplication.getInstance(), R.string.hint_modify_personal_info_fail);
                }
                callback.onUpdateInfoFailed(error[0]);
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    JSONObject result = new JSONObject(responseResult.getData());
                    String status = JsonUtil.getString(result, "status");
                    String msg = JsonUtil.getString(result, "detail");
                    error[0] = msg;
                    if (status.equals("success")) {
                        // The callback runs before the local UserInfo and the cache are updated,
                        // so reading getAccount inside it still shows the old values.
                        callback.onUpdateInfoSuccessed();
                        UserInfo user = mAccount.getUser();

                        if (arg.containsKey("name")) {
                            user.setName(arg.get("name"));
                        }

                        if (arg.containsKey("email")) {
                            user.setEmail(arg.get("email"));
                        }

                        if (arg.containsKey("sex")) {
                            // The sex value has to be a decimal integer string such as "1".
                            int sex = Integer.valueOf(arg.get("sex"));
                            user.setSex(sex);
                        }

                        if (arg.containsKey("telephone")) {
                            user.setTelphone(arg.get("telephone"));
                        }

                        if (arg.containsKey("studentID")) {
                            user.setStudentID(arg.get("studentID"));
                        }

                        // Persists the updated user, so the changes survive a new AccountManager.
                        ACache.get(mContext).put("user", mAccount);
                    } else {
                        if (error[0] == null) {
                            error[0] = ResourceUtils.getString(LEIApplication.getInstance(), R.string.hint_modify_personal_info_fail);
                        }
                        callback.onUpdateInfoFailed(error[0]);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    callback.onUpdateInfoFailed(ResourceUtils.getString(LEIApplication.getInstance(), R.string.hint_modify_personal_info_fail));
                }
            }
        });
    }

    /**
     * The password change is a GET with both passwords MD5-hashed in the path, for example
     * ".../auth/updateUserPassword/<md5 old>/<md5 new>/42" for user 42. If building the call
     * throws, onUpdatePwdFailed gets modify_fail and no request is sent.
     */
    public void updatePassword(int userId, String oldPwd, final String newPwd,
                               final AccountUpdateCallback callback) {
        try {
            String url = String.format("%s/auth/updateUserPassword/%s/%s/%d", WebURLConstans.BACKEND_SERVICE_HOST,
                    EncryptUtils.md5Encrypt(oldPwd), EncryptUtils.md5Encrypt(newPwd), userId);
            updatePwdRequestCall = HttpUtils.getCall(url);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUpdatePwdFailed(ResourceUtils.getString(R.string.modify_fail));
            return;
        }

        updatePwdRequestCall.asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException errorMsg) {
                callback.onUpdatePwdFailed(errorMsg.message);
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    JSONObject result = new JSONObject(responseResult.getData());
                    // Success is signalled by the "message" field being "success", not by a status
                    // field.
                    String status = JsonUtil.getString(result, "message");
                    if (status.equals("success")) {
                        // The new password is stored unhashed, like the one set by performLogin.
                        mAccount.setPassword(newPwd);
                        ACache.get(mContext).put("user", mAccount);
                        callback.onUpdatePwdSuccessed();
                    } else {
                        // Non-success answers and parse errors are sent through onFailed with code
                        // 200, so callers see only the one failure path.
                        onFailed(new RequestException(200, ResourceUtils.getString(R.string.modify_fail)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(new RequestException(200, e.getMessage()));
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailed(new RequestException(200, e.getMessage()));
                }
            }
        });
    }

    public String getLoginName() {
        return mAccount.getLoginName();
    }

    public String getPassWord() {
        return mAccount.getPassword();
    }

    /**
     * Returns -1 when there is no account.
     */
    public int getUserId() {
        return mAccount == null ? -1 : mAccount.getUserID();
    }

    public String getUserName() {
        UserInfo user = mAccount.getUser();
        return user.getUserName();
    }

    public int getOrgID() {
        return mAccount.getOrg().getId();
    }

    public String getToken() {
        return mAccount.getToken();
    }

    public int getSex() {
        return mAccount.getUser().getSex();
    }

    public Account getAccount() {
        return mAccount;
    }
}
