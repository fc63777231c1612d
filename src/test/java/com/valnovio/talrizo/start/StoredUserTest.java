package com.valnovio.talrizo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.module.home.HomeActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/** J1 with a stored user: the launcher leads to HomeActivity2 and its four tabs (own JVM, see FirstRunTest). */
@RunWith(RobolectricTestRunner.class)
public class StoredUserTest {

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
    public void aStoredUserStartsOnTheHomeWithItsFourTabs() {
        host.storeUser("13800000001", "coach123");
        host.launch();
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));
        host.run(1000);
        for (int i = 0; i < 4; i++) {
            assertNotNull("tab" + i, host.find("id:tab" + i));
        }
        host.openMyTab();
        assertTrue(host.title(), host.title().contains("HomeMyFragment"));
        // the app started up once: the seed user's one new coupon counts once on the menus' badge
        host.tap("id:menuMore");
        assertTrue(host.screen(), host.runUntilShown("id:itemCouponBadge", 3000));
        assertEquals(host.screen(), "1", ((android.widget.TextView) host.find("id:itemCouponBadge")).getText().toString());
    }
}
