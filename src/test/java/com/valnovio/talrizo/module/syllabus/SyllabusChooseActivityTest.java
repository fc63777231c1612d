/*
 * Drives the plan journey through the whole app with AppHost rather than one screen at a time. It
 * launches with a stored user, then taps through the plan tab, preview, the free option, the start
 * day and join. It then plays the plan's item to its end and returns to the plan. Each wait has a
 * timeout, and the assertion message is the current title or screen text, so a stall shows where
 * it stopped. The local server starts before and stops after each test.
 */
package com.valnovio.talrizo.module.syllabus;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valnovio.talrizo.AppHost;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.home.HomeActivity2;
import com.valnovio.talrizo.module.player.video.VideoPlayerActivity;
import com.valnovio.talrizo.module.share.TrainFinishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/** J23 from the home tab: choose the free plan, preview, pick the start day, join; the day's item plays and counts toward the plan. */
@RunWith(RobolectricTestRunner.class)
public class SyllabusChooseActivityTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own host.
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
    public void planJoinedAndItsDayPlayed() {
        host.storeUser(JobSupport.MOBILE, JobSupport.PASSWORD);
        host.launch();
        // Ten seconds for launch through to the home screen, twice the five seconds later steps
        // allow.
        assertTrue(host.title(), host.runUntil(HomeActivity2.class, 10000));
        host.tap("id:tabPlan");
        assertTrue(host.title(), host.runUntilShown("id:imageContainer#2", 5000));
        // The third image container (index 2) is the plan tapped; it is waited on first because it
        // appears only after the tab loads.
        host.tap("id:imageContainer#2");
        assertTrue(host.title(), host.runUntil(SyllabusPreviewActivity.class, 5000) && host.runUntilShown("id:freeContainer", 5000));
        host.tap("id:freeContainer");
        assertTrue(host.title(), host.runUntil(SyllabusStartTimeActivity.class, 5000));
        host.tap("id:next");
        assertTrue(host.title(), host.runUntil(SyllabusJoinActivity.class, 5000) && host.runUntilShown("id:joinButton", 5000));
        host.tap("id:joinButton");
        assertTrue(host.title(), host.runUntil(SyllabusDetailActivity.class, 5000) && host.runUntilShown("Crunch set", 5000));
        host.tap("Crunch set");
        // The message is the whole screen here because the wait is for text, not for an activity.
        assertTrue(host.screen(), host.runUntilShown("播放", 5000));
        host.tap("播放");
        assertTrue(host.title(), host.runUntil(VideoPlayerActivity.class, 5000));
        // Twenty seconds allows the video to play through to the finish screen.
        assertTrue(host.title(), host.runUntil(TrainFinishActivity.class, 20000));
        // Back from the finish screen is expected to land on the plan's detail again.
        host.back();
        assertTrue(host.title(), host.runUntil(SyllabusDetailActivity.class, 5000));
        // one of the plan's two items is done
        assertTrue(host.screen(), host.runUntilShown("完成 50%", 5000));
    }
}
