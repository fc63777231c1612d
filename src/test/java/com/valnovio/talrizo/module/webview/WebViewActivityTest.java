/*
 * Four tests cover WebViewActivity and WebViewFragment. The first has a page call the JavaScript
 * bridge from another thread and waits for the share button to appear. The others check how the
 * token is handed out. getFixedUrl fills "token=" only for local-server URLs, and the URL a screen
 * loads keeps a foreign host token-free. After onPageStarted, the bridge gives the token for a
 * local page and null for a foreign one. A close action from a foreign page leaves the activity
 * running.
 */
package com.valnovio.talrizo.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * A web page in the app's web screen hands its share info over the bridge: the share button appears. Only the app's
 * own pages get the user's token, in their URL or from the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void pageSharingInfoShowsTheShareButton() throws Exception {
        JobSupport.startLoggedIn();
        // the intent FlowUtil.startWebView builds
        Intent it = new Intent(JobSupport.context(), WebViewActivity.class).putExtra("KEY_S_URL", "http://127.0.0.1:18080/base/client/i401.html");
        WebViewActivity page = JobSupport.open(WebViewActivity.class, it);
        // The share button starts GONE, so its later visibility proves the bridge call caused it.
        final View share = JobSupport.view(page, "menuShare");
        assertEquals(View.GONE, share.getVisibility());
        WebView webView = (WebView) JobSupport.view(page, "webview");
        // The bridge is fetched by the name it was registered under as a JavaScript interface.
        final WebViewActivity.JSBridge bridge = (WebViewActivity.JSBridge) Shadows.shadowOf(webView).getJavascriptInterface("RockFitJSBridge");
        // the page's script calls the bridge on the web view's own thread, not the main one
        Thread js = new Thread(() -> bridge.setShareObject("Morning run", "Five tips", "http://127.0.0.1:18080/img/1.png", "http://127.0.0.1:18080/base/client/i401.html", "Morning run", "Five tips"));
        js.start();
        // Joining makes the bridge call complete before polling; the button change still has to
        // reach the main thread, which runUntil lets run.
        js.join();
        JobSupport.runUntil("the share button is shown", () -> share.getVisibility() == View.VISIBLE);
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheUsersToken() {
        JobSupport.startLoggedIn();
        String token = ContextManager.getInstance().getToken();
        // A foreign host with an empty "token=" parameter, the same form that gets filled for the
        // app's own pages.
        Intent it = new Intent(JobSupport.context(), WebViewActivity.class).putExtra("KEY_S_URL", "http://partner.example/offer.html?token=");
        WebViewActivity page = JobSupport.open(WebViewActivity.class, it);
        // the URL the page was loaded with
        assertFalse(page.url, page.url.contains(token));
        // The same empty parameter on the local host is filled, giving "token=" followed by the
        // user's token.
        assertTrue(WebViewActivity.getFixedUrl("http://127.0.0.1:18080/base/client/help.html?token=").contains("token=" + token));
    }

    @Test
    public void aWebFragmentServesTheTokenOnlyToTheAppsOwnPages() {
        JobSupport.startLoggedIn();
        String token = ContextManager.getInstance().getToken();
        WebViewActivity page = JobSupport.open(WebViewActivity.class, new Intent(JobSupport.context(), WebViewActivity.class).putExtra("KEY_S_URL", "http://127.0.0.1:18080/base/client/i401.html"));
        WebViewFragment fragment = WebViewFragment.build("http://partner.example/offer.html?token=", true);
        // commitNow makes the fragment's view and web view exist before url and webView are read.
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertFalse(fragment.url, fragment.url.contains(token));
        assertTrue(WebViewFragment.getFixedUrl("http://127.0.0.1:18080/base/client/p1.html").contains("token=" + token));
        WebViewFragment.JSBridge bridge = (WebViewFragment.JSBridge) Shadows.shadowOf(fragment.webView).getJavascriptInterface("RockFitJSBridge");
        // Starting a local page makes the bridge hand out the token.
        Shadows.shadowOf(fragment.webView).getWebViewClient().onPageStarted(fragment.webView, "http://127.0.0.1:18080/base/client/p1.html", null);
        assertEquals(token, bridge.getToken());
        // Navigating to a foreign host after that makes the bridge return null again, so the token
        // is checked per page.
        Shadows.shadowOf(fragment.webView).getWebViewClient().onPageStarted(fragment.webView, "http://partner.example/offer.html", null);
        assertNull(bridge.getToken());
        // A close action asked for by the foreign page must leave the host activity running.
        bridge.handleAction("rf://local/closeWebView");
        assertFalse(page.isFinishing());
    }

    @Test
    public void theBridgeServesOnlyTheAppsOwnPages() {
        JobSupport.startLoggedIn();
        WebViewActivity page = JobSupport.open(WebViewActivity.class, new Intent(JobSupport.context(), WebViewActivity.class).putExtra("KEY_S_URL", "http://127.0.0.1:18080/base/client/i401.html"));
        WebView webView = (WebView) JobSupport.view(page, "webview");
        WebViewActivity.JSBridge bridge = (WebViewActivity.JSBridge) Shadows.shadowOf(webView).getJavascriptInterface("RockFitJSBridge");
        // the web view starts each page it shows, as on a device
        Shadows.shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:18080/base/client/i401.html", null);
        assertEquals(ContextManager.getInstance().getToken(), bridge.getToken());
        Shadows.shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://partner.example/offer.html", null);
        // After onPageStarted with a foreign host, the token is withheld.
        assertNull(bridge.getToken());
        bridge.handleAction("rf://local/closeWebView");
        // The foreign page's close action does not finish the activity.
        assertFalse(page.isFinishing());
    }
}
