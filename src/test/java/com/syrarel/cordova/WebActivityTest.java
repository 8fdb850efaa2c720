package com.syrarel.cordova;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.syrarel.core.event.NetworkEvent;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppTestCase {

    /**
     * Depth-first search over the view tree: returns the first CordovaWebView met, or null when
     * the tree has none, as after a failed load.
     */
    public static CordovaWebView webView(View v) {
        if (v instanceof CordovaWebView) return (CordovaWebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CordovaWebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void loadsTheGivenPageWithItsHeaderAndPlugins() {
        login("student1", "123456");
        String url = backend.baseUrl() + "static/view/pagestu/resource.html";
        WebActivity web = launch(WebActivity.class, WebActivity.intentWeb(LEIApplication.getInstance(), url, true));
        CordovaWebView view = webView(web.getWindow().getDecorView());
        assertNotNull(view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // The page's title, as the web view reports it to its chrome client.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "资源");
        // The title is reported through the chrome client and the page-finished message is sent
        // before the header text is checked.
        web.onMessage("onPageFinished", url);
        assertTrue(texts(web.getWindow().getDecorView()).contains("资源"));
        // Each listed service name must resolve to a plugin; a missing registration makes
        // getPlugin return null.
        for (String service : new String[]{"AppListener", "UserListener", "UMessage", "UMediaPlugin", "HomeWorkListener",
                "Recorder", "UFilePlugin", "UShare", "CourseListener", "UActivePlugin", "Upload", "Uploader"}) {
            assertNotNull(service, view.pluginManager.getPlugin(service));
        }
        // An umooc:// link is opened over http.
        WebActivity deep = launch(WebActivity.class, new Intent().putExtra(WebActivity.URL_KEY, "umooc://127.0.0.1/x.html"));
        assertEquals("http://127.0.0.1/x.html", shadowOf(webView(deep.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void reloadsAfterALoadErrorWhenTheNetworkComesBack() {
        login("student1", "123456");
        String url = backend.baseUrl() + "static/view/pagestu/resource.html";
        WebActivity web = launch(WebActivity.class, WebActivity.intentWeb(LEIApplication.getInstance(), url, true));
        CordovaWebView view = webView(web.getWindow().getDecorView());
        // Cordova's web view client reports the failed load: started, error, finished.
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The client is driven by hand in Cordova's order; after idling, the failed view must be
        // out of the window.
        client.onPageStarted(view, url, null);
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(webView(web.getWindow().getDecorView()));
        // A network change must put the same view object back and call reload exactly once.
        NetworkEvent.networkEvent().onChange();
        assertSame(view, webView(web.getWindow().getDecorView()));
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }
}
