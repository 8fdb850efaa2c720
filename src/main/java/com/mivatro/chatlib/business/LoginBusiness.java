/*
 * Singleton observable that logs a user into the chat SDK and retries failed logins. login stores
 * the signature and name after clearing any previous session through logout, then loginIm builds a
 * TIMUser from the Constant values and passes it to TIMManager. On success observers are notified;
 * on error message 0 is queued for 60000 ms, and loginHandler then retries with the stored
 * credentials or waits another minute if the network is down. Because logout nulls the stored
 * credentials, a later retry returns at login's empty check.
 */
package com.mivatro.chatlib.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mivatro.chatlib.Constant;
import com.mivatro.chatlib.event.MessageEvent;
import com.mivatro.chatlib.utils.NetworkUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import java.util.Observable;

public class LoginBusiness extends Observable {

    private static final String TAG = LoginBusiness.class.getSimpleName();
    private static LoginBusiness loginBusiness;
    private String loginName, sign;
    private int loginCount;
    /**
     * Only message 0 is ever sent, and dispatchMessage handles every message the same way: retry
     * when connected, otherwise re-post itself so checks repeat once a minute until the network
     * returns.
     */
    private Handler loginHandler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            if (NetworkUtil.isConnected(InitBusiness.mContext)) {
                login(sign, loginName);
            } else {
                // Removing before sending keeps at most one pending retry queued.
                loginHandler.removeMessages(0);
                loginHandler.sendEmptyMessageDelayed(0, 60000);
            }
        }
    };

    private LoginBusiness(){}

    public static LoginBusiness getInstance(){
        if (loginBusiness == null) {
            loginBusiness = new LoginBusiness();
        }
        return loginBusiness;
    }

    /***
     * app在线时，登陆发生错误重新登陆
     */
    public void reLogin() {
        // Drops any queued retry so the stored credentials are not tried twice.
        loginHandler.removeMessages(0);
        login(sign, loginName);
    }

    /***
     * 登陆命令
     */
    public void login(String userSig, final String loginname) {
        if (TextUtils.isEmpty(loginname) || TextUtils.isEmpty(userSig)) {
            return;
        }
        // logout nulls sign and loginName, so they must be assigned only after it returns.
        logout(null);
        sign = userSig;
        loginName = loginname;
        loginIm(loginName, userSig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e("登陆错误",i+s);
                // Clearing first keeps a single pending retry; the handler runs login again about
                // a minute later.
                loginHandler.removeMessages(0);
                loginHandler.sendEmptyMessageDelayed(0, 60000);
            }

            @Override
            public void onSuccess() {
                Log.e("登陆成功","loginname="+loginname);
                // Observers get no argument and are told only on success.
                notifyChange();
            }
        });
    }

    public void notifyChange(){
        setChanged();
        notifyObservers();
    }

    /***
     * 登陆imsdk
     * @param identify
     * @param userSig
     * @param callBack
     */
    public void loginIm(String identify, String userSig, TIMCallBack callBack) {

        // Empty strings pass this check; only login filters them out.
        if (identify == null || userSig == null) {
            return;
        }

        TIMUser timUser = new TIMUser();
        timUser.setAccountType(String.valueOf(Constant.ACCOUNT_TYPE));
        timUser.setAppIdAt3rd(String.valueOf(Constant.SDK_APPID));
        Log.e("SDK_APPID",timUser.getAppIdAt3rd());
        timUser.setIdentifier(identify);


        TIMManager.getInstance().login(Constant.SDK_APPID, timUser, userSig, callBack);
    }

    /**
     * Reads the SDK's current login user, not this class's stored fields.
     */
    public static boolean isLogged() {
        String id = TIMManager.getInstance().getLoginUser();
        return !TextUtils.isEmpty(id);
    }

    /***
     * 登出
     * @param callBack
     */
    public void logout(TIMCallBack callBack) {
        // With these nulled, reLogin or a retry still queued in loginHandler ends at login's empty
        // check.
        this.loginName = null;
        this.sign = null;
        this.loginCount = 0;
        TIMManager.getInstance().logout(callBack);
        MessageEvent.getInstance().clear();
    }
}
