/*
 * Drives the UMessage Cordova plugin the way page script would, and checks which activity it
 * starts. The test logs in and launches WebActivity on a page served by the backend. It takes the
 * plugin from that web view's plugin manager and calls execute directly with JSON arguments. After
 * each call it idles the main looper, so any start the plugin posted has run before the activity
 * shadow is asked.
 */
package com.syrarel.cordova.listener;

import android.content.Intent;

import com.syrarel.chat.view.ChatActivity;
import com.syrarel.cordova.WebActivity;
import com.syrarel.cordova.WebActivityTest;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;
import com.tencent.TIMConversationType;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UMessageTest extends AppTestCase {

    /** The page's goToChat opens a one-to-one chat; without a name it opens nothing. */
    @Test
    public void goToChatOpensChat() throws Exception {
        login("student1", "123456");
        WebActivity web = launch(WebActivity.class, WebActivity.intentWeb(LEIApplication.getInstance(),
                backend.baseUrl() + "static/view/pagestu/resource.html", true));
        CordovaWebView view = WebActivityTest.webView(web.getWindow().getDecorView());
        // The plugin is found by the service name it is registered under in this web view's plugin
        // manager.
        CordovaPlugin plugin = view.pluginManager.getPlugin("UMessage");
        // These arguments carry only userName and no name, so the null check below shows that a
        // name is required before any chat is opened.
        plugin.execute("goToChat", new CordovaArgs(new JSONArray("[{\"userName\":\"teacher1\"}]")), new CallbackContext("1", view));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(web).getNextStartedActivity());
        // Each call gets its own callback id, and here both userName and name are given.
        plugin.execute("goToChat", new CordovaArgs(new JSONArray("[{\"userName\":\"teacher1\",\"name\":\"王老师\"}]")), new CallbackContext("2", view));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getNextStartedActivity also removes the intent it returns, so only this second call's
        // start is seen here.
        Intent chat = shadowOf(web).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("teacher1", chat.getStringExtra("identify"));
        assertEquals("王老师", chat.getStringExtra("name"));
        // The conversation type extra is compared as a serializable enum value, C2C for a
        // one-to-one chat.
        assertEquals(TIMConversationType.C2C, chat.getSerializableExtra("type"));
    }
}
