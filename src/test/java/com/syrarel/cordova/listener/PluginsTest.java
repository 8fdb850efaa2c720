/*
 * Robolectric tests of each Cordova plugin on a real web screen, calling execute directly instead
 * of from page JavaScript. Call captures what a plugin sends back. exec looks a plugin up by
 * service name and records whether it took the action or threw. lastJs reads the last javascript:
 * URL a plugin pushed into the web view. Before each test student1 logs in and the resource page
 * opens, so web and view are set. Asynchronous work such as uploads, downloads and media is
 * awaited with waitFor against results, toasts or lastJs.
 */
package com.syrarel.cordova.listener;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.syrarel.cordova.WebActivity;
import com.syrarel.umooc.view.GenericHeaderView;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each plugin's actions, called as Cordova's PluginManager calls them: execute(action, rawArgs, callbackContext). */
public class PluginsTest extends AppTestCase {
    /**
     * The screen and its Cordova view, both set fresh by openPage before every test.
     */
    WebActivity web;
    CordovaWebView view;

    /** What the page gets back: whether the plugin took the action, and the result it sent. */
    public static class Call extends CallbackContext {
        /**
         * The boolean execute returned; false means the plugin refused the call, as goToChat does
         * with no argument.
         */
        public boolean handled;
        /**
         * Set instead of handled when the plugin threw on its arguments.
         */
        public JSONException thrown;
        /**
         * Volatile because plugins may answer from a worker thread while the test thread polls it
         * in waitFor.
         */
        public volatile PluginResult result;
        Call(CordovaWebView v) { super("cb", v); }
        /**
         * Keeping the result here means nothing is sent to the page itself.
         */
        @Override public void sendPluginResult(PluginResult r) { result = r; }
        /**
         * For a string result this is the raw string. For other types it is the text PluginResult
         * encodes, such as true for a boolean or a JSON object's text.
         */
        public String message() { return result == null ? null : result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage(); }
        /**
         * getStatus is an int, so OK is compared by ordinal; no result yet counts as not OK.
         */
        public boolean ok() { return result != null && result.getStatus() == PluginResult.Status.OK.ordinal(); }
    }

    @Before
    public void openPage() {
        login("student1", "123456");
        web = launch(WebActivity.class, WebActivity.intentWeb(LEIApplication.getInstance(), backend.baseUrl() + "static/view/pagestu/resource.html", false));
        view = com.syrarel.cordova.WebActivityTest.webView(web.getWindow().getDecorView());
    }

    /**
     * Static so other tests can run plugins on their own view; a service name with no plugin gives
     * a NullPointerException here.
     */
    public static Call exec(CordovaWebView view, String service, String action, String rawArgs) {
        CordovaPlugin plugin = view.pluginManager.getPlugin(service);
        Call c = new Call(view);
        try {
            c.handled = plugin.execute(action, rawArgs, c);
        } catch (JSONException e) {
            c.thrown = e; // PluginManager answers JSON_EXCEPTION
        }
        return c;
    }

    Call exec(String service, String action, String rawArgs) { return exec(view, service, action, rawArgs); }

    String lastJs() { return shadowOf(view).getLastLoadedUrl(); }

    /**
     * Writes text as UTF-8 after creating any missing parent folders; five ASCII letters such as
     * hello give a five-byte file.
     */
    static File file(String path, String text) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(text.getBytes("UTF-8")); }
        return f;
    }

    @Test
    public void appListener() {
        // isFirstIn is true on the first call for a page and version, false when repeated, and
        // true again for a new version number: 3, 3, then 4.
        assertTrue(exec("AppListener", "getVersion", "[]").ok());
        assertEquals("true", exec("AppListener", "isFirstIn", "[\"a.html\",3]").message());
        assertEquals("false", exec("AppListener", "isFirstIn", "[\"a.html\",3]").message());
        assertEquals("true", exec("AppListener", "isFirstIn", "[\"a.html\",4]").message());
        exec("AppListener", "copyLinks", "[\"static/x.html\"]");
        ClipboardManager cm = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is for others, so it carries no session token.
        assertEquals(backend.baseUrl() + "static/x.html", cm.getText().toString());
        // copyLinks with no link throws instead of answering.
        assertNotNull(exec("AppListener", "copyLinks", "[]").thrown);
        // The resource path opens a screen at the base URL plus the path, and its second argument
        // is kept for goToResourceDetParams to return.
        exec("AppListener", "goToResourceDet", "[\"static/r.html\",\"{\\\"id\\\":7}\"]");
        assertEquals(backend.baseUrl() + "static/r.html", shadowOf(web).getNextStartedActivity().getStringExtra("weburl"));
        assertEquals("{\"id\":7}", exec("AppListener", "goToResourceDetParams", "[]").message());
        // login finishes the screen, handing back result code 10 with the login name.
        exec("AppListener", "login", "[\"student2\",\"123456\"]");
        assertEquals(10, shadowOf(web).getResultCode());
        assertEquals("student2", shadowOf(web).getResultIntent().getStringExtra("loginname"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void userListener() throws Exception {
        // getUser answers with the signed-in user as JSON, including a non-empty token; student1
        // has ID 1001.
        Call user = exec("UserListener", "getUser", "[]");
        JSONObject json = new JSONObject(user.message());
        assertEquals("student1", json.getString("loginName"));
        assertEquals(1001, json.getInt("userID"));
        assertTrue(json.getString("token").length() > 0);
        // findpwd closes the screen with no result intent, unlike login.
        exec("UserListener", "findpwd", "[\"student1\"]");
        assertTrue(web.isFinishing());
        assertNull(shadowOf(web).getResultIntent());
    }

    @Test
    public void uMessage() {
        // With no argument goToChat refuses the action and starts nothing; with a user it opens
        // the chat later, so the start is polled.
        assertFalse(exec("UMessage", "goToChat", "[]").handled);
        assertNull(shadowOf(web).getNextStartedActivity());
        exec("UMessage", "goToChat", "[{\"userName\":\"teacher1\",\"name\":\"王老师\"}]");
        waitFor("the chat", () -> shadowOf(web).peekNextStartedActivity() != null);
        assertEquals("com.syrarel.chat.view.ChatActivity", shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uMediaPlugin() {
        exec("UMediaPlugin", "playVideo", "[\"http://127.0.0.1/v.mp4\"]");
        Intent video = shadowOf(web).getNextStartedActivity();
        assertEquals("http://127.0.0.1/v.mp4", video.getStringExtra("filePath"));
        // A missing video address becomes an empty filePath, not a crash.
        exec("UMediaPlugin", "playVideo", "[]");
        assertEquals("", shadowOf(web).getNextStartedActivity().getStringExtra("filePath"));
        // stopAudio with nothing playing must simply return.
        exec("UMediaPlugin", "stopAudio", "[]");
    }

    @Test
    public void audioThatCannotBeOpenedDoesNotBlockTheNextOne() throws Exception {
        File bad = file(web.getCacheDir() + "/bad.mp3", "x");
        File good = file(web.getCacheDir() + "/good.mp3", "x");
        // The bad file's data source throws on open. The good one gets a 100 ms length and a 200
        // ms preparation delay, so it needs several 50 ms idles to complete.
        ShadowMediaPlayer.addException(DataSource.toDataSource(web, Uri.fromFile(bad)), new IOException("unreadable"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(web, Uri.fromFile(good)), new ShadowMediaPlayer.MediaInfo(100, 200));
        exec("UMediaPlugin", "playAudio", "[\"" + bad + "\"]");
        // The second file is asked for until a player takes it, as the first request's thread may
        // still run. The player's clock moves only with the main looper's.
        waitFor("the second file to play to its end", () -> {
            exec("UMediaPlugin", "playAudio", "[\"" + good + "\"]");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return "javascript:audioCompletion();".equals(lastJs());
        });
    }

    @Test
    public void homeWorkListener() throws Exception {
        File outside = file(web.getCacheDir() + "/other.mp3", "x");
        // deleteFile leaves a file in place when it lies outside the spoken-file folder.
        exec("HomeWorkListener", "deleteFile", "[\"" + outside + "\"]");
        assertTrue(outside.exists());
        // Missing arguments to these actions must not throw, and the last one still opens the
        // picker dialog.
        exec("HomeWorkListener", "uploadSpokenFile", "[]");
        exec("HomeWorkListener", "stopPlayRecord", "[]");
        exec("HomeWorkListener", "selecteSpokenFile", "[]");
        assertEquals("com.syrarel.umooc.activity.ExDialog", shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void spokenFileIsUploadedThenDeleted() throws Exception {
        // Robolectric's AudioRecord gives no sound, so the spoken file is one the recorder left in its folder.
        File spoken = file(new File(LEIApplication.appBaseDir, "spokenFile/r1.mp3").getPath(), "mp3-bytes");
        exec("HomeWorkListener", "uploadSpokenFile", "[\"" + spoken + "\"]");
        // The upload ends with the page told the stored key through uploadedRecordFile; the regex
        // strips that wrapper to leave the key.
        waitFor("the uploaded file", () -> lastJs() != null && lastJs().startsWith("javascript:uploadedRecordFile("));
        String key = lastJs().replaceAll("^javascript:uploadedRecordFile\\('(.*)'\\)$", "$1");
        // The key sits under the homework record prefix and must hold the file's bytes; deleting
        // afterwards removes the local copy.
        assertTrue(key, key.startsWith("android/record/lei/homework/"));
        assertArrayEquals("mp3-bytes".getBytes("UTF-8"), backend.store().upload(key));
        exec("HomeWorkListener", "deleteFile", "[\"" + spoken + "\"]");
        assertFalse(spoken.exists());
    }

    @Test
    public void recorder() {
        assertTrue(exec("Recorder", "version", "[]").ok());
        // startEvaluator answers with a non-OK result rather than throwing.
        Call missing = exec("Recorder", "startEvaluator", "[\"word\"]");
        assertNull(missing.thrown);
        assertFalse(missing.ok());
        // checkPermission takes the action at once and answers later.
        Call perm = exec("Recorder", "checkPermission", "[]");
        assertTrue(perm.handled);
        waitFor("the permission answer", () -> perm.result != null);
    }

    @Test
    public void uFilePlugin() throws Exception {
        // cache stores data under a url key that get returns; an unknown key is not OK, and no key
        // at all throws.
        assertTrue(exec("UFilePlugin", "cache", "[{\"url\":\"p1\",\"data\":\"d1\"}]").ok());
        assertEquals("d1", exec("UFilePlugin", "get", "[\"p1\"]").message());
        assertFalse(exec("UFilePlugin", "get", "[\"p2\"]").ok());
        assertNotNull(exec("UFilePlugin", "get", "[]").thrown);
        assertFalse(exec("UFilePlugin", "upload", "[]").ok());
        File f = file(web.getCacheDir() + "/a.txt", "hello");
        // fileDetail reports the name and the size in bytes, here 5 for hello.
        JSONObject detail = new JSONObject(exec("UFilePlugin", "fileDetail", "[\"" + f + "\"]").message());
        assertEquals("a.txt", detail.getString("filename"));
        assertEquals(5, detail.getInt("filesize"));
        // An address never downloaded is reported as absent.
        assertFalse(exec("UFilePlugin", "isExist", "[\"http://127.0.0.1/none.doc\"]").ok());
    }

    @Test
    public void uShare() {
        // share with no argument is refused; type 1 copies target_url to the clipboard.
        assertFalse(exec("UShare", "share", "[]").handled);
        assertTrue(exec("UShare", "share", "[{\"title\":\"作业\",\"target_url\":\"http://127.0.0.1/hw/501\",\"type\":\"1\"}]").handled);
        ClipboardManager cm = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/hw/501", cm.getText().toString());
        // WeChat is not installed: the page is told so.
        Call wechat = exec("UShare", "share", "[{\"target_url\":\"http://127.0.0.1/hw/501\",\"type\":\"4\"}]");
        assertEquals("1", wechat.message());
    }

    @Test
    public void uActivePlugin() {
        // A type-1 detail opens the bundled activity page with destionUrl appended after #/, and
        // without destionUrl the call throws.
        exec("UActivePlugin", "goToActiveDetail", "[{\"type\":1,\"destionUrl\":\"vote/503\"}]");
        assertEquals("file:///android_asset/activity/index.html#/vote/503", shadowOf(web).getNextStartedActivity().getStringExtra("weburl"));
        // joinClass opens a web screen at an address starting with the join-class constant.
        exec("UActivePlugin", "joinClass", "[]");
        assertTrue(shadowOf(web).getNextStartedActivity().getStringExtra("weburl").startsWith(com.syrarel.umooc.util.WebURLConstans.JOIN_CLASS));
        assertNotNull(exec("UActivePlugin", "goToActiveDetail", "[{\"type\":1}]").thrown);
    }

    @Test
    public void upload() throws Exception {
        File img = file(web.getCacheDir() + "/img.png", "png-bytes");
        Call c = exec("Upload", "uploadImg", "[{\"filename\":\"android/img/a.png\",\"imgUrl\":\"file://" + img + "\"}]");
        waitFor("the upload", () -> c.result != null);
        assertEquals(com.syrarel.umooc.util.JNIUtil.getQiNiuDomain() + "android/img/a.png", c.message());
        assertArrayEquals("png-bytes".getBytes("UTF-8"), backend.store().upload("android/img/a.png"));
        // Without imgUrl the call throws.
        assertNotNull(exec("Upload", "uploadImg", "[{\"filename\":\"x.png\"}]").thrown);
    }

    @Test
    public void uploader() throws Exception {
        File f = file(web.getCacheDir() + "/u.txt", "up");
        // upload takes a local path and a key, and a missing key throws. Success is reported as
        // onUploadSuccess with the path and the stored URL.
        exec("Uploader", "upload", "[\"" + f + "\",\"docs/u.txt\"]");
        waitFor("the upload", () -> lastJs() != null && lastJs().contains("onUploadSuccess"));
        assertEquals("javascript:onUploadSuccess('" + f + "','http://uploads.example/docs/u.txt')", lastJs());
        assertArrayEquals("up".getBytes("UTF-8"), backend.store().upload("docs/u.txt"));
        assertNotNull(exec("Uploader", "upload", "[\"" + f + "\"]").thrown);
    }

    @Test
    public void uploadedFileNameWithAnApostropheIsEscaped() throws Exception {
        // The apostrophe in the name is escaped with a backslash so the single-quoted JavaScript
        // argument stays intact.
        File f = file(web.getCacheDir() + "/it's.txt", "up");
        exec("Uploader", "upload", "[\"" + f + "\",\"docs/its.txt\"]");
        waitFor("the upload", () -> lastJs() != null && lastJs().contains("onUploadSuccess"));
        assertEquals("javascript:onUploadSuccess('" + web.getCacheDir() + "/it\\'s.txt','http://uploads.example/docs/its.txt')", lastJs());
    }

    @Test
    public void spokenFileWithASpaceAndNoExtensionIsUploaded() throws Exception {
        // A name with a space and no extension still uploads. This spoken file remains afterwards,
        // so it is deleted by hand.
        File spoken = file(new File(LEIApplication.appBaseDir, "spokenFile/my note").getPath(), "note-bytes");
        exec("HomeWorkListener", "uploadSpokenFile", "[\"" + spoken + "\"]");
        waitFor("the uploaded file", () -> lastJs() != null && lastJs().startsWith("javascript:uploadedRecordFile("));
        String key = lastJs().replaceAll("^javascript:uploadedRecordFile\\('(.*)'\\)$", "$1");
        assertArrayEquals("note-bytes".getBytes("UTF-8"), backend.store().upload(key));
        assertTrue(spoken.exists());
        exec("HomeWorkListener", "deleteFile", "[\"" + spoken + "\"]");
    }

    @Test
    public void courseListener() throws Exception {
        // The static setter fills what getClassCourseLesson returns to the page; an unknown action
        // is refused.
        CourseListener.setClassCourseLesson("101", 301, 2, 2024);
        JSONObject json = new JSONObject(exec("CourseListener", "getClassCourseLesson", "[]").message());
        assertEquals("101", json.getString("courseID"));
        assertEquals(301, json.getInt("classID"));
        assertFalse(exec("CourseListener", "nothing", "[]").handled);
    }

    @Test
    public void fileIsPickedThenUploaded() throws Exception {
        // External storage must be mounted for the picker to see the picture written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File png = file(Environment.getExternalStorageDirectory() + "/Pictures/lesson.png", "png-bytes");
        exec("UFilePlugin", "selectFile", "[\"*.png\",5]");
        Intent request = shadowOf(web).peekNextStartedActivity();
        Activity select = follow(web);
        // The page asks for pictures: the picture tab opens with them, and no archive tab.
        assertEquals(View.GONE, select.findViewById(com.syrarel.dongcai.R.id.tab4).getVisibility());
        GridView grid = select.findViewById(com.syrarel.dongcai.R.id.selectfile_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // Picking the item and pressing the header's right button sets RESULT_OK, and that result
        // is handed back to the web screen by hand.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ((GenericHeaderView) select.findViewById(com.syrarel.dongcai.R.id.generic_header_view)).rightButton().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(web).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // onSelectedFiles starts with the count, here 1, followed by details that name lesson.png.
        waitFor("the selection", () -> lastJs() != null && lastJs().startsWith("javascript:onSelectedFiles(1, "));
        assertTrue(lastJs(), lastJs().contains("\"filename\":\"lesson.png\""));
        exec("UFilePlugin", "upload", "[]");
        // The key is the homework prefix, then student1's user ID 1001, then the file name.
        String key = "android/record/lei/homework/1001/lesson.png";
        waitFor("the upload", () -> ("javascript:onUploadSuccessed('" + png + "', '" + key + "')").equals(lastJs()));
        assertArrayEquals("png-bytes".getBytes("UTF-8"), backend.store().upload(key));
    }

    @Test
    public void fileIsDownloadedThenOpened() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = backend.baseUrl() + "files/course/101/hello.png";
        // download answers at once with the folder it saves to and then works in the background,
        // so isExist is polled.
        Call c = exec("UFilePlugin", "download", "[\"" + url + "\"]");
        String dir = LEIApplication.getInstance().getBaseDir() + "/download";
        assertEquals(dir, c.message());
        waitFor("the download", () -> exec("UFilePlugin", "isExist", "[\"" + url + "\"]").ok());
        String path = exec("UFilePlugin", "isExist", "[\"" + url + "\"]").message();
        assertEquals(dir + "/hello.png", path);
        // The saved bytes must match a fresh fetch of the same URL, and the page is told all
        // downloads succeeded.
        assertArrayEquals(new java.net.URL(url).openStream().readAllBytes(), Files.readAllBytes(new File(path).toPath()));
        assertEquals("javascript:onDownloadAllSuccessed()", lastJs());
        assertEquals(path, exec("UFilePlugin", "getDownloadFilePath", "[\"" + url + "\"]").message());
        // The file is offered to other apps with ACTION_VIEW, its file URI and the type that
        // matches .png.
        assertTrue(exec("UFilePlugin", "openFileInOtherApp", "[\"" + path + "\"]").ok());
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(path)), view.getData());
        assertEquals("image/png", view.getType());
        // A missing file is reported to the page, not stored.
        String missing = backend.baseUrl() + "files/none.doc";
        // A failing address reaches the page through onDownloadError with that address first, and
        // no file is kept.
        exec("UFilePlugin", "download", "[\"" + missing + "\"]");
        waitFor("the error", () -> lastJs() != null && lastJs().startsWith("javascript:onDownloadError('" + missing + "'"));
        assertFalse(exec("UFilePlugin", "isExist", "[\"" + missing + "\"]").ok());
    }

    @Test
    public void cancelledDownloadLetsTheNextOneRun() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String first = backend.baseUrl() + "files/course/101/hello.png";
        String second = backend.baseUrl() + "files/course/101/school.png";
        // Two downloads are queued; cancelDownload takes an array of addresses inside the argument
        // array.
        exec("UFilePlugin", "download", "[\"" + first + "\",\"" + second + "\"]");
        exec("UFilePlugin", "cancelDownload", "[[\"" + first + "\"]]");
        // Cancelling the first must not stall the queue: the second arrives and the first is never
        // stored.
        waitFor("the second download", () -> exec("UFilePlugin", "isExist", "[\"" + second + "\"]").ok());
        assertFalse(exec("UFilePlugin", "isExist", "[\"" + first + "\"]").ok());
    }
}
