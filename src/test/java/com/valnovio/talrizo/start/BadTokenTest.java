/*
 * Launches the app with a stored user against a freshly restarted local server, waits for the
 * dialog, checks that the app is logged out, and taps through to the mobile registration step of
 * SplashActivity.
 */
package com.valnovio.talrizo.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/**
 * RequestTokenInterceptor: a reply refusing the stored token (-999) logs out and leads to login
 * (own JVM, see FirstRunTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BadTokenTest {

    /**
     * Each test instance gets its own AppHost to drive the launch, taps and screen queries.
     */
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
    public void aTokenTheServerRefusesLogsOutAndLeadsToLogin() throws Exception {
        // A stored user makes the launch take the logged-in path, so the stored token is sent.
        host.storeUser("13800000001", "coach123");
        LocalServer.stop();
        AppHost.startServer(); // a fresh server knows no token: it answers -999
        host.launch();
        // Waits up to 20000 for the dialog text, with the screen dump as the failure message.
        assertTrue(host.screen(), host.runUntilShown("我知道了", 20000));
        // The logout has already happened by the time the dialog shows.
        assertFalse(ContextManager.getInstance().isLoggedIn());

        host.tap("我知道了");
        host.run(2000);
        // After the tap, the top activity must be SplashActivity.
        assertTrue(host.title(), host.top() instanceof SplashActivity);
        // SplashActivity must show the mobile registration fragment.
        assertTrue(host.title(), host.title().contains("SplashRegistMobileFragment"));
    }
}
