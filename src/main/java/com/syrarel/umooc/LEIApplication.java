/*
 * Sets up the app process once at start: push, the two social SDK clients, speech scoring, chat, a
 * map of database upgrade scripts, a default crash handler and a one-time directory and table
 * setup. It then serves as a shared helper reached through getInstance, which returns null until
 * onCreate has stored the instance. Static fields hold the per-login storage paths that
 * makeTskBaseDir writes and getBaseDir reads. The ctxs list holds the activities callers register,
 * and finishProgram, getLastActivity and the record-failure dialog all read it. mYearClassesMap
 * must be set through setYearClassesMap before getYearClassesMap is called.
 */
package com.syrarel.umooc;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.chivox.cube.util.FileHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.mivatro.chatlib.business.InitBusiness;
import com.tencent.TIMLogLevel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.syrarel.common.utils.Foreground;
import com.syrarel.common.view.UToast;
import com.syrarel.cordova.WebActivity;
import com.syrarel.core.utils.AppUtils;
import com.syrarel.core.utils.PrefManager;
import com.syrarel.core.utils.ZipUtils;
import com.syrarel.dongcai.BuildConfig;
import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.contact.model.ContactModel;
import com.syrarel.umooc.manager.AccountManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.model.db.CoursePageDownloadModel;
import com.syrarel.umooc.model.db.DownloadModel;
import com.syrarel.umooc.service.AppService;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import org.xmlpull.v1.XmlPullParserException;

public final class LEIApplication extends MultiDexApplication {

    private ClipboardManager clipboardManager;
    /**
     * Activities in the order addActivity received them, so index 0 is the oldest and the last
     * index is the newest. It is a plain ArrayList with no locking, so it should be used from the
     * main thread.
     */
    public ArrayList<Activity> ctxs = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else, so getInstance returns this object for every step that runs
        // after this line.
        globalContext = this;
        //加载其他工具
        JPushInterface.setDebugMode(BuildConfig.DEBUG);
        Foreground.init(this);
        JPushInterface.init(this);
        regToWx();
        regToQQ();
        loadAllResOncce();
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        InitBusiness.start(this, TIMLogLevel.INFO.ordinal());
        InitBusiness.contactProxy = ContactModel.getContactModel();
        // setWebContentsDebuggingEnabled exists from API 19, so remote WebView debugging is
        // switched on only in debug builds on those devices.
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= 19)
            WebView.setWebContentsDebuggingEnabled(true);
        // The database version comes from the manifest meta-data key "DBVersion". The script map
        // is loaded right after it.
        DBVERSION = AppUtils.getIntMeta(this, "DBVersion");
        loadDBConfig();

        // The crash handler is installed after all the SDK setup, so anything thrown earlier in
        // onCreate goes to the handler that was the default before.
        UnCeHandler unCeHandler = new UnCeHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(unCeHandler);

        // One-time setup is guarded by the boolean "init" in the "db" preference file. The flag is
        // written only after the directories and tables have been made, so a crash before that
        // point repeats the setup on the next launch.
        boolean isDbInitFlag = new PrefManager(this, "db").getBoolean("init", false);
        if (!isDbInitFlag) {
            checkAndInitAppDirs();
            initDbAndTables();
            new PrefManager(this, "db").put("init", true);
            LogUtil.err("dbinit...");
        }
    }

    private void loadAllResOncce() {
        loadProvisionFile();
    }

    private void loadProvisionFile() {
        // Extracts the aiengine.provision asset and logs its path at error level, then the speech
        // scoring engine is initialized with this context.
        File provisionFile = FileHelper.extractProvisionOnce(this, "aiengine.provision");
        Log.e("loadProvisionFile :", "provisionFile :" + provisionFile.getAbsolutePath());
        com.ralberio.speech_auto_score.SpeechMain.instance().init(this);
    }

    /**
     * Copies two bundled asset zips to <appDir>/<name> and unpacks them: attendance.zip into
     * h5/activities and growth.zip into h5. Both share one try, so a failure on the first zip
     * skips the second, and errors are only printed.
     */
    private void initExtractZip() {
        try {
            String zipFilePath = "attendance.zip";
            String outputZipFile = AppUtils.appDirectory(this) + "/" + zipFilePath;
            String unziPath = AppUtils.appDirectory(this) + "/h5/activities";
            ZipUtils.unZipAssetZipFile(this, zipFilePath, outputZipFile, unziPath);

            zipFilePath = "growth.zip";
            outputZipFile = AppUtils.appDirectory(this) + "/" + zipFilePath;
            unziPath = AppUtils.appDirectory(this) + "/h5";
            ZipUtils.unZipAssetZipFile(this, zipFilePath, outputZipFile, unziPath);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void checkAndInitAppDirs() {
        File databaseDir = getDatabasePath("test");
        FileUtil.makeDir(databaseDir);

        File cacheDir = getCacheDir(); //获取应用缓存目录
        FileUtil.makeDir(cacheDir);

        File filesDir = getFilesDir(); //获取应用file目录
        FileUtil.makeDir(filesDir);
    }

    private void initDbAndTables() {
        try {
            // createTableIfNotExist only creates missing tables, so the CoursePageDownloadModel
            // and DownloadModel tables keep their rows if they already exist.
            DbUtils.create(getBaseContext()).createTableIfNotExist(CoursePageDownloadModel.class);
            DbUtils.create(getBaseContext()).createTableIfNotExist(DownloadModel.class);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    private static final String QQ_ID = "YOUR_QQ_APP_ID";
    private Tencent mTencent;
    private static final String WECHAT_ID = "YOUR_WECHAT_APP_ID";

    private void regToQQ() {
        // The client is built on the application context, and getTencent hands out this one
        // instance.
        mTencent = Tencent.createInstance(QQ_ID, getApplicationContext());
    }

    public Tencent getTencent() {
        return mTencent;
    }

    private IWXAPI wxapi;

    private void regToWx() {
        // The WXAPI is created with signature checking on, then registered with the same app ID.
        // getWxapi returns this object.
        wxapi = WXAPIFactory.createWXAPI(this, WECHAT_ID, true);
        wxapi.registerApp(WECHAT_ID);
    }

    public IWXAPI getWxapi() {
        return wxapi;
    }

    /**
     * Maps each database version to its script strings in document order. It stays null when no
     * dbversion_script resource exists, so callers of getDBVersionScriptsMap must handle null.
     */
    private HashMap<Integer, List<String>> mDBVersionScriptMap;

    public HashMap<Integer, List<String>> getDBVersionScriptsMap() {
        return mDBVersionScriptMap;
    }

    private void loadDBConfig() {
        // Looks for res/xml/dbversion_script first under this class's Java package name and then
        // under the application package. An id of 0 means not found, and if both lookups fail the
        // method returns with the map still null.
        int id = getResources().getIdentifier("dbversion_script", "xml",
                this.getClass().getPackage().getName());
        if (id == 0) {
            id = getResources().getIdentifier("dbversion_script", "xml",
                    getPackageName());
            if (id == 0)
                return;
        }

        mDBVersionScriptMap = new HashMap<Integer, List<String>>();

        XmlResourceParser xml = getResources().getXml(id);
        // eventType starts at -1, so the first pass only advances the parser. The expected layout
        // is script elements with a version attribute, each holding text elements with a value
        // attribute. For example, script version 3 with texts a and b gives {3: [a, b]}, and a
        // second script with version 3 appends to that same list.
        int eventType = -1;
        int dbVersion = -1;
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.START_TAG) {
                String strNode = xml.getName();
                if (strNode.equals("script")) {
                    // version must be an integer, otherwise NumberFormatException escapes into
                    // onCreate.
                    dbVersion = Integer.valueOf(xml.getAttributeValue(null, "version"));
                    if (mDBVersionScriptMap.get(dbVersion) == null)
                        mDBVersionScriptMap.put(dbVersion, new ArrayList<String>());
                } else if (strNode.equals("text")) {
                    String script = xml.getAttributeValue(null, "value");
                    // Each text must sit inside a script element. Outside one, dbVersion is -1 and
                    // the map has no list for that key.
                    mDBVersionScriptMap.get(dbVersion).add(script);
                }
            } else if (eventType == XmlResourceParser.END_TAG) {
                // Resetting dbVersion when a script closes ties every text to the script that
                // encloses it.
                if (xml.getName().equals("script"))
                    dbVersion = -1;
            }
            // Parse errors are printed and the loop goes on with the previous eventType.
            try {
                eventType = xml.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public PackageInfo getPackInfo()
            throws PackageManager.NameNotFoundException {
        PackageManager pm = getPackageManager();
        // Flags 0 asks only for the basic package fields. An unknown package name throws
        // NameNotFoundException to the caller.
        PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
        return packInfo;
    }

    /**
     * Set only by makeTskBaseDir, and only when external storage yields the base folder.
     */
    public static File appBaseDir;
    /**
     * Written by makeDir, and true only when it has returned an external path.
     */
    public static boolean sdAvailable = false;
    public static File mCacheDir;
    public static int DBVERSION;
    public static String settingid1;

    /**
     * Nothing changes when the login name is not valid. With external storage the layout is
     * <external>/syrarel/leistu/<loginName>/cache and appBaseDir is set. Otherwise only
     * mCacheDir changes, to <internal cache>/<loginName>, or the bare internal cache dir if that
     * folder cannot be made.
     */
    public void makeTskBaseDir(String loginName) {

        if (StringUtil.valid(loginName)) {
            String dir = makeDir();
            if (dir != null) {
                // mkdir results are ignored here, so appBaseDir points at the login folder even if
                // creating it failed.
                File syrarel = new File(dir + "/leistu");
                if (!syrarel.exists())
                    if (syrarel.mkdir()) {
                    }

                File loginNameDir = new File(syrarel, loginName);
                if (!loginNameDir.exists())
                    if (loginNameDir.mkdir()) {
                    }

                appBaseDir = loginNameDir;

                // mCacheDir is set to <login folder>/cache whether or not that mkdir succeeded.
                File cacheDir = new File(appBaseDir.getAbsolutePath() + "/cache");

                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }
                mCacheDir = cacheDir;
            } else {
                // On this internal-storage branch appBaseDir is left alone and keeps any value
                // from an earlier call.
                File ff = new File(getCacheDir(), loginName);
                if (!ff.exists()) {
                    if (ff.mkdir()) {
                        mCacheDir = ff;
                    } else {
                        mCacheDir = getCacheDir();
                    }
                } else {
                    mCacheDir = ff;
                }
            }
        }
    }

    public String getBaseDir() {
        // Mount state is checked on every call. For example, if a user logged in with storage
        // mounted and it was later unmounted, this returns the internal cache path.
        return appBaseDir != null
                && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? appBaseDir.getAbsolutePath()
                : getCacheDir().toString();
    }

    private String makeDir() {
        // Returns the absolute path of <external storage>/syrarel when storage is mounted and that
        // folder exists or can be made. In every other case it returns null with sdAvailable
        // false.
        String cState = Environment.getExternalStorageState();
        if (cState.equals(Environment.MEDIA_MOUNTED)) {
            sdAvailable = true;
            File ff = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/syrarel");
            if (ff.exists())
                return ff.getAbsolutePath();
            if (ff.mkdir())
                return ff.getAbsolutePath();
        }
        sdAvailable = false;
        return null;
    }

    /**
     * 提示设置录音权限并打开应用详情
     */
    public void showRecordPermissionSettings(Activity context) {
        UToast.makeText(context, "请设置录音权限！", Toast.LENGTH_LONG).show();
        // Both permission prompts show the toast on the given activity, then open this app's
        // system detail page.
        openSetting();

    }


    /**
     * 提示设置录像和拍照权限并打开应用详情
     */
    public void showCameraPermissionSettings(Activity context) {
        UToast.makeText(context, "请设置录像和拍照权限！", Toast.LENGTH_LONG).show();
        openSetting();

    }

    public void openSetting() {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        final String packageName = globalContext.getApplicationInfo().packageName;
        // Each branch names this app's package: API 9 and up as a package: URI on the public
        // app-details action, and older levels as an extra on the InstalledAppDetails activity.
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package",
                    packageName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
            final String APP_PKG_NAME_22 = "pkg";
            // InstalledAppDetails所在包名
            final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
            // InstalledAppDetails类名
            final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        // startActivity is called on the Application rather than an Activity, so a new task flag
        // is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * 结束所有已记录的Activity
     */
    public void finishProgram() {
        try {
            // Finishes each non-null recorded activity but leaves ctxs as it is. Any exception is
            // printed, and the remaining activities are then skipped.
            for (Activity ctx : ctxs) {
                if (ctx != null) {
                    ctx.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishProgram(Activity ac) {
        // This overload finishes every entry without a null check and then empties ctxs. The
        // parameter is not read.
        for (Activity ctx : ctxs) {
            ctx.finish();
        }

        ctxs.clear();
    }

    public void removeActivity(Activity a) {
        // Removes only the first entry equal to a, so an activity added twice still leaves one
        // entry.
        ctxs.remove(a);
    }

    public void addActivity(Activity a) {
        ctxs.add(a);
    }

    public Activity getFirstActivity() {
        if (ctxs == null || ctxs.size() == 0) {
            return null;
        }
        return ctxs.get(0);
    }

    public Activity getLastActivity() {
        if (ctxs == null || ctxs.size() == 0) {
            return null;
        }
        return ctxs.get(ctxs.size() - 1);
    }

    public void clearNotify() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll clears only the notifications this app has posted.
        nm.cancelAll();
    }

    // 返回当前网络是否已连接,wifi or 流量
    public boolean isAvailableNetwork() {
        boolean _result = false;
        int _state = checkNetworkInfo();
        // Only the connected states 1 and 2 count. The connecting codes 11 and 12 return false.
        if (_state == 1 || _state == 2) {
            _result = true;
        }
        return _result;

    }

    // 返回当前网络状况,1为WIFI，2为MOBILE,11为WIFI连接中，12为MOBILE连接中,-1为无
    public int checkNetworkInfo() {

        NetworkInfo.State mobile = null;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        try {
            // getNetworkInfo can return null on a device without a mobile radio. The exception is
            // swallowed and mobile stays null.
            mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception e) {
        }
        // A device without Wi-Fi has no TYPE_WIFI info; wifi then stays null like mobile above.
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

        // Wi-Fi is checked before mobile and connected before connecting. For example, Wi-Fi
        // CONNECTING with mobile CONNECTED gives 2.
        if (NetworkInfo.State.CONNECTED == wifi) {
            return 1;
        } else if (NetworkInfo.State.CONNECTED == mobile) {
            return 2;

        } else if (NetworkInfo.State.CONNECTING == wifi) {
            return 11;
        } else if (NetworkInfo.State.CONNECTING == mobile) {
            return 12;
        }
        return -1;
    }

    public SharedPreferences getSharePref(String name) {
        AccountManager ui = ManagerFactory.managerFactory().accountManager();
        if (ui == null) {
            return getSharedPreferences(name, Context.MODE_PRIVATE);
        } else {
            // Preferences are split per user when an account manager exists. For example, name
            // "settings" with user id 42 opens "settings_42".
            return getSharedPreferences(name + "_" + ui.getUserId(),
                    Context.MODE_PRIVATE);
        }
    }

    public SharedPreferences getSharePrefNoUser(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getInfo() {
        String model = Build.MODEL; // 手机型号

        String brand = Build.BRAND;// 手机品牌
        // The two labeled values are joined with no separator between them.
        return "手机型号：" + model + "手机品牌：" + brand;
    }

    private static LEIApplication globalContext = null;

    public static LEIApplication getInstance() {
        return globalContext;
    }

    public boolean hasFocusActivity(Class<?> clazz) {
        for (Activity a : ctxs) {
            // Only an exact class match counts, not a subclass. It checks the recorded activities,
            // not window focus.
            if (a.getClass() == clazz) {
                return true;
            }
        }
        return false;
    }

    public void showRecordAccessDialog() {
        // The dialog is built on the most recently added activity. R.id lookups rely on the layout
        // that CommonUtils.getDialog inflates.
        final Dialog diyDialog = CommonUtils.getDialog(getLastActivity());

        TextView title = (TextView) diyDialog.findViewById(R.id.forward_name);
        title.setText("录音失败");

        View but = diyDialog.findViewById(R.id.double_but);
        but.setVisibility(View.GONE);

        TextView content = (TextView) diyDialog.findViewById(R.id.content);
        content.setVisibility(View.VISIBLE);
        content.setAutoLinkMask(0x01);
        content.setLinksClickable(true);
        // getClickableHtml turns the help anchor into a span that opens the in-app WebActivity.
        // LinkMovementMethod lets taps reach that span.
        content.setText(getClickableHtml("可能由以下原因导致：<br>1. 录音权限未授权，请在系统设置中打开应用的录音权限<a href=\"http://help.example/?p=2935\">如何打开权限</a><br>2. 您的声音太小，请重新尝试<br>3. 其它应用正在使用录音功能，请将其关闭后再重新尝试"));
        Linkify.addLinks(content, Linkify.WEB_URLS);
        content.setMovementMethod(LinkMovementMethod.getInstance());

        TextView sure = (TextView) diyDialog.findViewById(R.id.ikonwn);
        sure.setVisibility(View.VISIBLE);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diyDialog.dismiss();
            }

        });

    }

    /**
     * The new span reuses the URLSpan's start, end and flags so it covers the same text, and the
     * URLSpan stays attached beside it.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                // Started from the Application, so a new task flag is added. Afterwards the shared
                // CommonUtils.dialog is dismissed.
                Intent intent = WebActivity.intentWeb(getBaseContext(), urlSpan.getURL(), true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                CommonUtils.dialog.dismiss();
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    public CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // Collects every anchor span over the whole converted text, in case there is more than one
        // link.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    public void recordToUM(String action,String recordMsg) {
        HashMap<String, String> _map = new HashMap<>();
        _map.put("msg", recordMsg);
        _map.put("action",action);
        // Passes action and msg as a HashMap extra to AppService under the action
        // "ACTION_MobclickAgent", which does the reporting. A HashMap is Serializable, so it can
        // travel in the Intent.
        startService(new Intent(this, AppService.class).setAction("ACTION_MobclickAgent").putExtra("map", _map));
    }

    private ArrayList<Classes> mYearClassesMap;

    /**
     * Groups mYearClassesMap by year into one single-key map per distinct year, with the newest
     * year first. For example, classes with years 2019, 2021 and 2019 give [{2021:[c2]},
     * {2019:[c1,c3]}]. The list must be set and each getYear must parse as an int, or
     * NumberFormatException is thrown.
     */
    public ArrayList<HashMap<Integer, ArrayList<Classes>>> getYearClassesMap() {
        ArrayList<Classes> teacherCourses = new ArrayList<Classes>();
        teacherCourses = mYearClassesMap;
        ArrayList<HashMap<Integer, ArrayList<Classes>>> mYearClasses = new ArrayList<HashMap<Integer, ArrayList<Classes>>>();
        ArrayList<Integer> yearList = new ArrayList<Integer>();
        // The first pass collects each distinct year once, in first-seen order, so every year gets
        // a single bucket.
        for (Classes tea : teacherCourses) {
            int year = Integer.parseInt(tea.getYear());
            if (!yearList.contains(year)) {
                yearList.add(year);
            }
        }
        for (Integer i : yearList) {
            HashMap<Integer, ArrayList<Classes>> map = new HashMap<Integer, ArrayList<Classes>>();
            map.put(i, new ArrayList<Classes>());
            mYearClasses.add(map);
        }
        for (HashMap<Integer, ArrayList<Classes>> m : mYearClasses) {
            for (Classes tea : teacherCourses) {
                // Each bucket scans the whole list, so the cost grows with years times classes.
                if (m.containsKey(Integer.parseInt(tea.getYear()))) {
                    m.get(Integer.parseInt(tea.getYear())).add(tea);
                }
            }
        }

        if (mYearClasses.size() > 0) {
            //进行年份降序排列
            Collections.sort(mYearClasses,
                    new Comparator<HashMap<Integer, ArrayList<Classes>>>() {
                        public int compare(HashMap<Integer, ArrayList<Classes>> lhs, HashMap<Integer, ArrayList<Classes>> rhs) {
                            // Each map has exactly one key, so iterator().next() is its year.
                            // Subtracting rhs from lhs sorts the years in descending order.
                            return rhs.keySet().iterator().next() - lhs.keySet().iterator().next();
                        }
                    });
        }

        return mYearClasses;
    }

    public void setYearClassesMap(ArrayList<Classes> mYearClasses) {
        // Keeps the caller's list itself, so later changes to that list show up in
        // getYearClassesMap.
        mYearClassesMap = mYearClasses;
    }

    public void copy(String content) {
        // ClipData requires API 11, so on older devices copy does nothing. clipboardManager was
        // set in onCreate, and the clip label is null.
        if (Build.VERSION.SDK_INT >= 11) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
        }
    }
}
