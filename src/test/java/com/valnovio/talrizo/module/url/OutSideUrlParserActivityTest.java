/*
 * Tests links of the app's own scheme. An outside view intent is resolved through the package
 * manager to the parser activity, which finishes at once and starts the info screen with the id
 * taken from the link. A link tapped in a web page goes through the web view's client, which
 * claims it and starts the feed screen. An outside link to another site's page reaches the web
 * screen without the session token in its URL.
 */
package com.valnovio.talrizo.module.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.feed.FeedDetailActivity;
import com.valnovio.talrizo.module.infos.InfoDetailActivity;
import com.valnovio.talrizo.module.webview.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J40: an in-app link opened from outside the app, and one tapped in a web page, open their screens. */
@RunWith(RobolectricTestRunner.class)
public class OutSideUrlParserActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void outsideLinkOpensTheArticle() {
        JobSupport.startLoggedIn();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("rf://local/info?id=401"));
        android.content.pm.ResolveInfo target = JobSupport.context().getPackageManager().resolveActivity(view, 0);
        // Resolving first proves that the manifest routes this scheme and host to the parser, not
        // just that the activity works when named directly.
        assertEquals(OutSideUrlParserActivity.class.getName(), target.activityInfo.name);
        OutSideUrlParserActivity parser = JobSupport.open(OutSideUrlParserActivity.class, view.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        // The parser finishes right away; it only hands the link on.
        assertTrue(parser.isFinishing());
        // The id 401 from the query arrives as an int extra; the default of 0 would show that it
        // was missing.
        assertEquals(401, JobSupport.runUntilStarted(InfoDetailActivity.class).getIntExtra("KEY_I_INFO_ID", 0));
    }

    @Test
    public void linkInAWebPageOpensTheFeed() {
        JobSupport.startLoggedIn();
        // the intent FlowUtil.startWebView builds
        Intent it = new Intent(JobSupport.context(), WebViewActivity.class).putExtra("KEY_S_URL", "http://127.0.0.1:18080/base/client/i401.html");
        WebViewActivity page = JobSupport.open(WebViewActivity.class, it);
        // The web view is found by walking the view tree, since it is not looked up by id.
        WebView webView = findWebView(page.getWindow().getDecorView());
        // True from shouldOverrideUrlLoading means the client handles the link itself instead of
        // loading it in the page.
        assertTrue(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "rf://local/feed?id=1301"));
        assertEquals(1301L, JobSupport.runUntilStarted(FeedDetailActivity.class).getLongExtra("KEY_L_FEED_ID", 0));
    }

    @Test
    public void outsideLinkToAnotherSitesPageGivesItNoToken() {
        JobSupport.startLoggedIn();
        // The url parameter is percent-encoded and points to another site, so the web screen is
        // checked for getting it without the user's session token.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("rf://local/newWebPage?url=http%3A%2F%2Fpartner.example%2Foffer.html%3Ftoken%3D"));
        JobSupport.open(OutSideUrlParserActivity.class, view.setClass(JobSupport.context(), OutSideUrlParserActivity.class));
        String url = JobSupport.runUntilStarted(WebViewActivity.class).getStringExtra("KEY_S_URL");
        assertFalse(url, url.contains(ContextManager.getInstance().getToken()));
    }

    /**
     * Depth-first search that returns the first WebView found, or null if there is none; a view
     * that is neither a WebView nor a group ends its branch.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
