/*
 * Base for the app's screens. On creation it registers the screen with the application's activity
 * list, checks the ManagerFactory and caches the current account. Lifecycle hooks keep static
 * counts of started and resumed screens, shared by every subclass, and pass resume and pause on to
 * the push and analytics SDKs. Subclasses get shared helpers: a reusable progress dialog, toasts,
 * a network check, analytics events sent through AppService, a spinning animation, and one
 * shared-preferences file.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.syrarel.common.view.UToast;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.service.AppService;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.widget.MyDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements android.view.View.OnClickListener {

    public static final String IntentKeyCourseID = "courseid";

    /**
     * Static, so it counts across every BaseActivity instance in the process: onStart adds one and
     * onStop subtracts one. If A is started and B starts before A stops, the count is 2; after A
     * stops it is 1.
     */
    private static int mRunningCount = 0;
    /**
     * Counts resumed screens in the same way, through onResume and onPause; onWindowFocusChanged
     * reads it.
     */
    private static int mActiveCount = 0;
    /**
     * A snapshot taken in onCreate. account() asks the manager again on every call, so the two can
     * differ if the account changes after this screen was created.
     */
    public Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LEIApplication.getInstance().addActivity(this);
        // The check with this context runs before managerFactory() is used to read the account on
        // the next line.
        ManagerFactory.checkManagerFactory( this );
        mAccount = ManagerFactory.managerFactory().accountManager().getAccount();
    }

    public Account account() {
        return ManagerFactory.managerFactory().accountManager().getAccount();
    }

    /**
     * Created lazily and reused across show calls. hideProgressDialog sets it back to null, so the
     * next show builds a new dialog.
     */
    protected MyDialog progressDialog;


    /**
     * Shows the loading dialog with its title hidden. Because the dialog may be reused, the title
     * is hidden explicitly in case an earlier call made it visible.
     */
    public void showProgressDialog()
    {
        if (progressDialog == null)
        {
            progressDialog = new MyDialog(BaseActivity.this,
                    R.style.myDialogTheme,
                    ViewUtil.inflate(this, null, R.layout.commen_load_layout), new int[0]);
        }
        ((TextView)progressDialog.findViewById(R.id.load_title)).setVisibility(View.GONE);
        progressDialog.show();
    }


    public void showProgressDialog(String titleText)
    {
        if (progressDialog == null)
        {
            progressDialog = new MyDialog(BaseActivity.this,
                    R.style.myDialogTheme,
                    ViewUtil.inflate(this, null, R.layout.commen_load_layout), new int[0]);
        }
        // If titleText fails this check, the title view stays as the last call left it; for
        // example, it stays hidden after showProgressDialog().
        if(StringUtil.valid(titleText))
        {
        	TextView load_title = ((TextView)progressDialog.findViewById(R.id.load_title));
        	load_title.setVisibility(View.VISIBLE);
        	load_title.setText(titleText);
        }
        progressDialog.show();
    }

    public MyDialog getProgressDialog()
    {
        return progressDialog;
    }

    public void hideProgressDialog()
    {
        // While the activity is finishing, nothing is cancelled and the field is kept. A dialog
        // that exists but is not showing is also kept for reuse.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            try {
                // If cancelling throws, the exception is only logged, and the field is still
                // cleared below.
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }



    /**
     * True only while a dialog exists and is on screen.
     */
    protected boolean isMainProgressViewShown() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void onStart() {
        super.onStart();
        mRunningCount++;
        if (mRunningCount == 1) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mRunningCount--;
        if (mRunningCount == 0) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActiveCount++;
        // Each resume is paired with the matching pause call in onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActiveCount--;
        JPushInterface.onPause(this);
        MobclickAgent.onPause( this );
    }

    @Override
    protected void onDestroy() {
        // Failures while unregistering or removing from the application list are swallowed, so
        // super.onDestroy below always runs.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            LEIApplication.getInstance().removeActivity(this);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Package-private. onDestroy unregisters it only when it is non-null.
     */
    HomeKeyEventBroadCastReceiver receiver;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus || mActiveCount != 0) {

        }
    }

    /**
     * Reacts to close-system-dialogs broadcasts by reading their "reason" extra. The constants
     * name the reason values for a Home press and for the recent-apps key.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey"; //home key
        static final String SYSTEM_RECENT_APPS = "recentapps"; // long home key


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (!reason.equals(SYSTEM_HOME_KEY)) {
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        // 长按Home键 或者 activity切换键
                    }
                }
            }
        }

    }

    /**
     * These mirror Toast durations so subclasses can pass them to showMsg.
     */
    protected final int TOAST_SHORT = Toast.LENGTH_SHORT;

    protected final int TOAST_LONG = Toast.LENGTH_LONG;


    /**
     * A null or empty message is dropped, and no toast appears.
     */
    public void showMsg(String msg, int duration) {
        if (!TextUtils.isEmpty(msg)) {
            UToast.makeText(this, msg, duration).show();
        }
    }

    /**
     * The resource string is resolved first, then goes through the same empty check.
     */
    public void showMsg(int rid, int duration) {
        String msg = getResources().getString(rid);
        showMsg(msg, duration);
    }

    /**
     * Builds a new dialog on every call; unlike progressDialog, it is not cached.
     */
    public MyDialog getDialog(){
        View view = View.inflate(this, R.layout.forward_dialog, null);
        MyDialog dialog = new MyDialog(this, R.style.myDialogTheme,view,1);
        return dialog;
    }

    /**
     * Subclasses override this handler; ChangePwdActivity calls it first through super.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 网络连接是否可用
     */
    public boolean isNetworkAvailable() {
        // Returns true when the active network is connected or connecting. It returns false when
        // there is no ConnectivityManager or no active network, for example in airplane mode,
        // where getActiveNetworkInfo gives null.
        ConnectivityManager connectManager = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        boolean radioAvailable = false;
        if (connectManager != null) {
            NetworkInfo info = connectManager.getActiveNetworkInfo();
            if (info != null) {
                radioAvailable = info.isConnectedOrConnecting();
            }
        }
        return radioAvailable;
    }


    /**
     * Passes the event name to AppService through startService, with action "ACTION_MobclickAgent"
     * and extra "action", rather than calling the analytics SDK here.
     */
    public void Mobclick(String action) {
        Intent umIntnet = new Intent(this, AppService.class);
        umIntnet.setAction("ACTION_MobclickAgent");
        umIntnet.putExtra("action", action);
        startService(umIntnet);
    }

    /**
     * Spins the view around its centre, using its current size. A 48x48 view pivots at (24, 24). A
     * view not yet laid out has width and height 0, so it pivots at its top-left corner. One full
     * turn takes 1000 ms, a repeat count of -1 repeats it endlessly, and the linear interpolator
     * keeps the speed constant. clearnAnimation stops it.
     */
    public void startRotateAnimation(View v){
        float pivotX = v.getWidth()/2.0F;
        float pivotY = v.getHeight()/2.0F;
        RotateAnimation anim = new RotateAnimation(0, 360, pivotX, pivotY);
        anim.setDuration(1000);
        anim.setRepeatCount(-1);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        v.startAnimation(anim);
    }

    public void clearnAnimation(View v){
        v.clearAnimation();
    }

    /**
     * Reads the shared "BankAppSharedPreference" file. A missing key gives true here and null in
     * getStringSharedPre.
     */
    public boolean getBooleanSharedPre(String key){
        SharedPreferences pref = LEIApplication.getInstance().getSharePref("BankAppSharedPreference");
        boolean is = pref.getBoolean(key, true);
        return is;
    }

    public String getStringSharedPre(String key){
        SharedPreferences pref = LEIApplication.getInstance().getSharePref("BankAppSharedPreference");
        String is = pref.getString(key, null);
        return is;
    }


    /**
     * commit() writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void putBooleanSharedPre(String key,boolean value){
        LEIApplication.getInstance().getSharePref("BankAppSharedPreference").edit().putBoolean(key, value).commit();
    }

    public void putStringSharedPre(String key,String value){
        LEIApplication.getInstance().getSharePref("BankAppSharedPreference").edit().putString(key, value).commit();
    }

    /**
     * 根据课程ID获取课程
     */
    public StoreCourse getCourse(String courseID) {
        // Looks the course up through the course manager.
        return ManagerFactory.managerFactory().courseManager().getStoreCourse(courseID);

    }
}
