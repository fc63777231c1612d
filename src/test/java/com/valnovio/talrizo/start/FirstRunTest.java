package com.valnovio.talrizo.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrizo.core.app.AppManager;
import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/**
 * J1/J2 on a first run: the launcher asks for consent, then leads to the login screen. The tests
 * of this package each need a fresh process (the app's singletons and the native stand-in live
 * once per JVM): the build runs them in a JVM of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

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
    public void firstRunAsksConsentThenReachesTheLoginScreen() {
        host.launch();
        host.run(6000);
        assertTrue(host.title(), host.title().contains("SplashTermsAndSecretFragment"));
        assertFalse(AppManager.getInstance().hasAgreedPrivacy());

        host.tap("id:splash_terms_enter");
        host.run(2000);
        assertTrue(AppManager.getInstance().hasAgreedPrivacy());
        host.tap("id:registButton");
        host.run(500);
        host.tap("id:loginButton");
        host.run(500);
        assertTrue(host.title(), host.top() instanceof SplashActivity && host.title().contains("SplashLoginFragment"));
    }
}
