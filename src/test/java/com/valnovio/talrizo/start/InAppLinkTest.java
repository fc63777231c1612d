package com.valnovio.talrizo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.ShareObjectBean;
import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.module.search.InfoAndTopicSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/**
 * J40/J39: an rf://local/ link from outside opens its screen (manifest filter, ProtocolUrlHandler);
 * a guest's share leads to login (own JVM, see FirstRunTest).
 */
@RunWith(RobolectricTestRunner.class)
public class InAppLinkTest {

    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void anInAppLinkOpensItsScreenAndAGuestShareLeadsToLogin() {
        host.launch();
        host.run(6000);
        // The terms are accepted first, as on a first run, so later screens are not held behind
        // the consent step.
        host.tap("id:splash_terms_enter");
        host.run(2000);

        // The link's query "k=run" should reach the search screen.
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("rf://local/infoSearch?k=run")));
        host.run(2000);
        assertTrue(host.title(), host.top() instanceof InfoAndTopicSearchActivity);
        // The link's k parameter arrives as the KEY_S_KEYWORD extra.
        assertEquals("run", host.top().getIntent().getStringExtra("KEY_S_KEYWORD"));

        // No user is stored, so this share request comes from a guest.
        ShareBusiness.getInstance().showShareAutoShowLoading((BaseActivity) host.top(), "share", new ShareObjectBean(), false, null, null);
        host.run(2000);
        // No share sheet button may be found.
        assertNull("no share sheet", host.find("id:wechatButton"));
        // Instead of a share sheet, SplashActivity is on top and was started with
        // SKIP_ANIMATION_KEY true.
        assertTrue(host.title(), host.top() instanceof SplashActivity && host.top().getIntent().getBooleanExtra(SplashActivity.SKIP_ANIMATION_KEY, false));
    }
}
