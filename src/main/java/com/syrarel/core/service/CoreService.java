/*
 * Runs as a command-driven service: callers start it with an action intent from the static
 * factories, and onStartCommand routes the action to IM login, logout, update checking, the logout
 * prompt or push tag registration. IM login fetches a signature from the backend and retries each
 * minute on failure. Push registration fetches the user's tags and hands them, with the user id as
 * alias, to the push SDK, whose callback retries after a timeout. Update checking compares version
 * codes and offers a download whose APK must match this app's package name and signatures before
 * it is opened.
 */
package com.syrarel.core.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.mivatro.chatlib.business.LoginBusiness;
import com.mivatro.uilib.update.NewVersionDialog;
import com.mivatro.uilib.update.UpdateDialog;
import com.syrarel.common.view.UToast;
import com.syrarel.core.DownloadManager;
import com.syrarel.core.Session;
import com.syrarel.core.utils.AppUtils;
import com.syrarel.core.utils.IntentManagerSingle;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.activity.LoginActivity;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.model.VersionInfo;
import com.syrarel.umooc.model.db.DownloadModel;
import com.syrarel.umooc.service.VersionService;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooc.widget.MyDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with LoginBusiness as an observer at construction and unregisters in onDestroy;
 * the update callback ignores every notification.
 */
public class CoreService extends Service implements Observer {

    /**
     * Message code for a delayed alias-and-tags retry; onStartCommand removes pending ones before
     * a fresh push registration.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private CoreServiceBinder binder = new CoreServiceBinder();
    /**
     * Download progress dialog, created when the user accepts an update and dismissed when the
     * download fails, fails the signature check or completes.
     */
    private UpdateDialog updateDialog;
    /**
     * Loading dialog shown only for update checks started with showdlg true; the version callback
     * dismisses it and sets it back to null.
     */
    private MyDialog dialog;

    /**
     * Lets a client bound in the same process reach this service instance; getService is
     * package-private, so only code in this package can call it.
     */
    public class CoreServiceBinder extends Binder {
        CoreService getService() {
            return CoreService.this;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }


    public CoreService() {
        LoginBusiness.getInstance().addObserver(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.err("onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.err("onBind");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults to empty so a null intent matches no action, and the constant-first equals
        // calls also make a null action match nothing.
        String command = "";
        if (intent != null)
            command = intent.getAction();
        LogUtil.err("onStartCommand: " + command);
        if ("com.syrarel.umooc.login".equals(command)) {
            loginIM();
        } else if ("com.syrarel.umooc.logout".equals(command)) {
            logout();
        } else if ("com.syrarel.umooc.update".equals(command)) {
            // A missing showdlg extra defaults to false, so the check runs silently and only a
            // newer version produces a dialog.
            boolean showdlg = intent != null && intent.getBooleanExtra("showdlg", false);
            if (showdlg)
                dialog = CommonUtils.showLoading(LEIApplication.getInstance().getLastActivity(), R.string.checking);
            checkUpdate(showdlg);
        } else if ("com.syrarel.umooc.showLogOut".equals(command)) {
            showLogOut();
        } else if ("com.syrarel.umooc.push".equals(command)) {
            // Drops any pending timeout retry so it cannot later resend old tags after the ones
            // about to be fetched.
            mHandler.removeMessages(MSG_SET_ALIAS);
            setPushTags();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.err("onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtil.err("onDestroy");
        super.onDestroy();
        LoginBusiness.getInstance().deleteObserver(this);
    }

    /**
     * Push SDK result handler: code 0 is success, 6002 is a timeout that reposts the same alias
     * and tags to mHandler for a retry 60000 ms (60 s) later, and any other code is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            LogUtil.err(tags.toString());
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    // The tags travel in a Bundle, so the set is stored as Serializable and cast
                    // back in handleMessage.
                    bundle.putSerializable("tags", (Serializable) tags);
                    bundle.putString("alias", alias);
                    message.setData(bundle);
                    message.what = MSG_SET_ALIAS;
                    mHandler.sendMessageDelayed(message, 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    break;
            }
            LogUtil.err(logs);
        }
    };

    /**
     * Bound to the looper of the thread that constructed the service; it re-issues setAliasAndTags
     * with the alias and tags saved by the timeout branch and ignores other message codes.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Set<String> tags;
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    String alias = msg.getData().getString("alias");
                    tags = (Set<String>) msg.getData().getSerializable("tags");
                    JPushInterface.setAliasAndTags(getApplicationContext(), alias, tags, mAliasCallback);
                    break;
            }
        }
    };

    /**
     * Tears down in order: active downloads, pending HTTP calls, whatever IntentManagerSingle
     * tracks, the session, the IM login and the managers; then it opens LoginActivity and finishes
     * the program.
     */
    public void logout() {
        DownloadManager.downloadManager().removeAllDownloader();
        HttpUtils.removeAll();
        IntentManagerSingle.intentManagerSingle().stopAll(getApplicationContext());
        Session.session().clean();
        LoginBusiness.getInstance().logout(null);
        ManagerFactory.managerFactory().performLogout();
        // A Service context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from here; CLEAR_TOP clears activities above an existing LoginActivity.
        startActivity(new Intent(getBaseContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        LEIApplication.getInstance().finishProgram(null);
    }

    /**
     * Fetches a signature for the current login name and passes it to LoginBusiness.login; an
     * earlier request to the same URL is cancelled first, so repeated calls leave only one in
     * flight.
     */
    public void loginIM() {
        final String loginname = ManagerFactory.managerFactory().accountManager().getLoginName();
        String url = String.format("%s/apns/signature?loginName=%s", WebURLConstans.BACKEND_SERVICE_HOST, loginname);
        HttpUtils.cancelRequestCall(url);
        HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException error) {
                // A one-off Handler calls loginIM again after 60000 ms; each failed attempt
                // schedules the next, so retries continue once a minute until a request succeeds.
                Handler handler = new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        loginIM();
                        removeMessages(0);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 1000 * 60);
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                try {
                    // Expects a JSON object with a sign field; a missing field or unparsable body
                    // is only printed, and no login or retry follows.
                    JSONObject data = new JSONObject(responseResult.getData());
                    String sign = data.getString("sign");
                    LogUtil.err("sign received");
                    LoginBusiness.getInstance().login(sign, loginname);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(long total, long current) {
            }
        });
    }

    /**
     * The callback gets the server reply as message.obj; whatever it holds, the loading dialog is
     * dismissed first, and only a VersionInfo goes on to checkVersion.
     */
    private void checkUpdate(final boolean showDlg) {
        VersionService versionService = new VersionService();
        versionService.getVersion(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (message.obj instanceof VersionInfo) {
                    VersionInfo versionInfo = (VersionInfo) message.obj;
                    checkVersion(showDlg, versionInfo);
                }
                return false;
            }
        });
    }

    private void checkVersion(final boolean showDlg, final VersionInfo versionInfo) {
        // Only a server code above the installed one opens the update dialog, e.g. installed 12
        // and server 13; equal codes take the else branch.
        if (AppUtils.version(getApplicationContext()) < versionInfo.getVersionCode()) {
            Activity activity = LEIApplication.getInstance().getLastActivity();
            // Falls back to the first activity when the last one is null or finishing, so the
            // dialog is not attached to a closing activity.
            if (activity == null || activity.isFinishing()) {
                activity = LEIApplication.getInstance().getFirstActivity();
            }
            final NewVersionDialog dialog = new NewVersionDialog(activity, R.style.myDialogTheme);
            dialog.setUpdateDesc(String.format("%s", versionInfo.getDesc()));
            // An isForce value of exactly 1 makes the update mandatory; any other value leaves it
            // optional.
            dialog.setForceUpdate(versionInfo.getIsForce() == 1);
            final Activity finalActivity = activity;
            dialog.setOnClickListener(new NewVersionDialog.OnClickListener() {
                @Override
                public void onCancel() {
                    dialog.cancel();
                }

                @Override
                public void onUpdate() {
                    final String name = versionInfo.getVersionName();
                    dialog.cancel();
                    // The stored code equals the server code only after an earlier download of
                    // this version passed the signature check, so an existing APK of the expected
                    // name is opened without downloading again once its signature is checked
                    // again.
                    if (versionInfo.getVersionCode() == SharedPreferencesUtils.getApplicationIntValue(getApplicationContext(), "version")) {
                        File dir = new File(FileUtil.getSdcard1DownloadPath());
                        // The name embeds the version name, e.g. umooc_2.1.0.apk for version name
                        // 2.1.0; the download below writes to the same path.
                        File file = new File(dir, String.format("umooc_%s.apk", name));
                        if (file.exists() && isSignedLikeThisApp(file.getAbsolutePath())) {
                            startActivity(FileUtil.openFile(file.getAbsolutePath()));
                            return;
                        }
                    }
                    updateDialog = new UpdateDialog(finalActivity, R.style.myDialogTheme);
                    updateDialog.show();
                    File dir = new File(FileUtil.getSdcard1DownloadPath());
                    File file = new File(dir, String.format("umooc_%s.apk", name));
                    final DownloadModel downloadModel = new DownloadModel(versionInfo.getUrl(), file.getAbsolutePath());
                    // Downloads to the shared download path; on failure the partial file is
                    // deleted and a toast reports it.
                    HttpUtils.downloadCall(downloadModel.downloadUrl, downloadModel.localFile, true).asyncExecute(new RequestCall.RequestCallback() {
                        @Override
                        public void onFailed(RequestException error) {
                            updateDialog.dismiss();
                            FileUtil.deleteFile(downloadModel.localFile);
                            UToast.makeText(finalActivity, R.string.warning_update_fail, 1).show();
                        }

                        @Override
                        public void onSuccessed(RequestCall.ResponseResult responseResult) {
                            // An APK that does not match this app's package name and signatures is
                            // deleted instead of opened, and its version code is not recorded.
                            if (!isSignedLikeThisApp(downloadModel.localFile)) {
                                updateDialog.dismiss();
                                FileUtil.deleteFile(downloadModel.localFile);
                                UToast.makeText(finalActivity, R.string.warning_update_fail, 1).show();
                                return;
                            }
                            // Recording the code only after the check passes is what enables the
                            // reuse shortcut above on a later update attempt.
                            SharedPreferencesUtils.putApplicationIntValue(getApplicationContext(), "version", versionInfo.getVersionCode());
                            updateDialog.dismiss();
                            startActivity(FileUtil.openFile(downloadModel.localFile));
                        }

                        @Override
                        public void onLoading(long total, long current) {
                            // Progress is skipped while the total is 0, when no percentage can be
                            // computed; e.g. 512 of 2048 bytes gives 0.25 × 100 = 25 percent.
                            if (total != 0) {
                                int progress = (int) (((float) current / total) * 100);
                                updateDialog.setUpdateProgress(progress);
                            }
                        }
                    });
                }
            });
            dialog.show();
        } else {
            // The up-to-date message appears only for user-started checks and only while the last
            // activity is not finishing.
            if (showDlg && !LEIApplication.getInstance().getLastActivity().isFinishing()) {
                final Dialog dialog = CommonUtils.getDialog(LEIApplication.getInstance().getLastActivity());
                dialog.setCanceledOnTouchOutside(false);
                TextView textView = (TextView) dialog.findViewById(R.id.forward_name);
                textView.setText(R.string.warning_version_is_new);
                // Hides the confirm button and relabels cancel as OK, leaving one button that just
                // closes the dialog.
                dialog.findViewById(R.id.forward_confirm).setVisibility(View.GONE);
                TextView cannelText = (TextView) dialog.findViewById(R.id.forward_cancel);
                cannelText.setText(R.string.permission_btn_ok);
                cannelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * True only when the archive parses, carries at least one signature, declares this app's
     * package name and has a signature array equal element by element to the installed one; any
     * other case yields false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a logout prompt on the last activity: confirm, relabeled as relogin, runs loginIM,
     * while cancel, relabeled as quit, and the back key both run logout; touches outside do not
     * close it.
     */
    public void showLogOut() {
        final Dialog dialog = CommonUtils.getDialog(LEIApplication.getInstance().getLastActivity());
        TextView textView = (TextView) dialog.findViewById(R.id.forward_name);
        textView.setText(R.string.main_logout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                switch (i) {
                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        logout();
                        break;
                }
                return false;
            }
        });
        TextView confirmText = (TextView) dialog.findViewById(R.id.forward_confirm);
        TextView cannelText = (TextView) dialog.findViewById(R.id.forward_cancel);
        confirmText.setText(R.string.operation_relogin);
        confirmText.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_main));
        cannelText.setText(R.string.dialog_quit);
        cannelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                logout();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loginIM();
            }
        });
    }

    /**
     * Needs a logged-in account; without one it returns before any request.
     */
    public void setPushTags() {
        if (Session.session().getAccount() == null) {
            return;
        }
        // Requests the push tags for the user id with role=9; a pending request to the same URL is
        // cancelled first.
        String url = String.format("%s/apns/tags/%s?role=9", WebURLConstans.BACKEND_SERVICE_HOST, Session.session().getAccount().getUserID());
        HttpUtils.cancelRequestCall(url);
        HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback() {
            // A failed tag request is not retried.
            @Override
            public void onFailed(RequestException error) {
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                JSONArray data = null;
                try {
                    data = new JSONArray(responseResult.getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    // LinkedHashSet drops duplicate tags while keeping the server's order.
                    LinkedHashSet<String> tags = null;
                    if (tags == null) {
                        tags = new LinkedHashSet<String>();
                    }
                    int len = data.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            String tag = data.getString(i);
                            tags.add(tag);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The fetched tags are stored on both the session account and the account
                    // manager's account before the version tag is added.
                    Session.session().getAccount().setPushIDs(tags);
                    ManagerFactory.managerFactory().accountManager().getAccount().setPushIDs(tags);
                    String userid = ManagerFactory.managerFactory().accountManager().getUserId() + "";
                    if (tags != null) {
                        // Adds a version tag made from the version name with dots removed, e.g.
                        // 3.2.1 gives v321.
                        tags.add(("v" + AppUtils.versionName(LEIApplication.getInstance())).replaceAll("\\.", ""));
                    }
                    // The user id, as a string, is the alias; mAliasCallback handles the result
                    // and any timeout retry.
                    JPushInterface.setAliasAndTags(getBaseContext(), userid, tags, mAliasCallback);
                }
            }
        });
    }

    /**
     * Each factory builds an intent for this service carrying an action that onStartCommand
     * matches; the login, logout and push intents also set the package to this app's own.
     */
    public static Intent checkUpdateIntent() {
        return new Intent(LEIApplication.getInstance(), CoreService.class).setAction("com.syrarel.umooc.update");
    }

    public static Intent loginIMIntent() {
        return new Intent(LEIApplication.getInstance(), CoreService.class).setAction("com.syrarel.umooc.login").setPackage(LEIApplication.getInstance().getPackageName());
    }

    public static Intent logoutIntent() {
        return new Intent(LEIApplication.getInstance(), CoreService.class).setAction("com.syrarel.umooc.logout").setPackage(LEIApplication.getInstance().getPackageName());
    }

    public static Intent pushTagsIntent() {
        return new Intent(LEIApplication.getInstance(), CoreService.class).setAction("com.syrarel.umooc.push").setPackage(LEIApplication.getInstance().getPackageName());
    }

    public static Intent showLogOutIntent() {
        return new Intent(LEIApplication.getInstance(), CoreService.class).setAction("com.syrarel.umooc.showLogOut");
    }

}
