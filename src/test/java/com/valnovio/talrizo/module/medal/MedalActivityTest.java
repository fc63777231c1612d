/*
 * Opens the medal page from the menus screen for the logged-in user and waits for two server
 * medals and the not-yet-won label to show, since they load asynchronously.
 */
package com.valnovio.talrizo.module.medal;

import android.content.Intent;

import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Medals (J49): my medal page lists the server's medals, none won yet with no training done. */
@RunWith(RobolectricTestRunner.class)
public class MedalActivityTest {

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void myMedalsAreListedFromTheServer() {
        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        // The menus screen serves as the starting context, and the id passed is the current user's
        // own, so the page shows my medals.
        FlowUtil.startMedals(menus, ContextManager.getInstance().getCurrentUser().getId());
        MedalActivity medals = JobSupport.openStarted(MedalActivity.class);
        JobSupport.runUntil("medals listed", () -> JobSupport.viewWithText(medals, "First session") != null
                && JobSupport.viewWithText(medals, "Ten sessions") != null);
        JobSupport.runUntil("none won", () -> JobSupport.viewWithText(medals, "暂未获得") != null);
    }
}
