/*
 * Plays program 1's video in the player against the stub server and checks three endings: playing
 * through to the reward card and the finish screen, back on the reward closing the player, and a
 * pre-roll surviving the screen being left and resumed. Each test reaches the player's intent the
 * same way: the program preview is shown, storage permission is granted, video 101 is cached, play
 * is started and the no-wifi prompt is accepted. The stub video length is a system property set
 * per test and cleared in tearDown.
 */
package com.valnovio.talrizo.module.player.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.video.VideoManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.Rows;
import com.valnovio.talrizo.module.program.ProgramPreviewActivity;
import com.valnovio.talrizo.module.share.TrainFinishActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.LocalServer;

/** J18: a free program's video plays through the play gate (VideoPlayRunnable) in the player and ends on the finish screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @After
    public void tearDown() {
        // Cleared here as well as set in each test, so a short duration never leaks into another
        // test.
        System.clearProperty("stub.video.durationMs");
        JobSupport.stop();
    }

    @Test
    public void videoPlaysThroughTheGateToTheFinishScreen() {
        System.setProperty("stub.video.durationMs", "300");
        JobSupport.startLoggedIn();
        Intent it = new Intent(JobSupport.context(), ProgramPreviewActivity.class).putExtra("KEY_I_PROGRAM_ID", 1);
        ProgramPreviewActivity preview = Robolectric.buildActivity(ProgramPreviewActivity.class, it).setup().get();
        JobSupport.runUntil("program shown", () -> JobSupport.viewWithText(preview, "Core Basics") != null);

        // Granted before the wait on video 101's cache; the play call below passes that cached
        // video.
        Shadows.shadowOf(JobSupport.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JobSupport.runUntil("video cached", () -> VideoManager.getInstance().getCachedVideo(101) != null);
        FlowUtil.startPlayVideo(preview, VideoManager.getInstance().getCachedVideo(101), null, 0);
        // The prompt comes up asynchronously, so the test polls for it before pressing its
        // positive button.
        JobSupport.runUntil("no-wifi prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent play = JobSupport.runUntilStarted(VideoPlayerActivity.class);
        // The control takes no completion within 100 ms (real time) of being set up, so the player's clock
        // must not run ahead of the real one: frames move it on only when the test does (Rows.runClockUntil).
        ShadowChoreographer.setPaused(true);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        // The end of play shows up as RewardFragment in the foreground container.
        Rows.runClockUntil("played to the end", () -> player.getSupportFragmentManager().findFragmentById(R.id.foreground) instanceof RewardFragment);
        // The reward card leaving shows up as the next activity start being queued.
        Rows.runClockUntil("reward card closed", () -> Shadows.shadowOf(JobSupport.context()).peekNextStartedActivity() != null);
        JobSupport.runUntilStarted(TrainFinishActivity.class);
    }

    /** The player's intent, as the program screen starts it (the no-wifi prompt accepted); logged in. */
    private Intent playIntent() {
        Intent it = new Intent(JobSupport.context(), ProgramPreviewActivity.class).putExtra("KEY_I_PROGRAM_ID", 1);
        ProgramPreviewActivity preview = Robolectric.buildActivity(ProgramPreviewActivity.class, it).setup().get();
        JobSupport.runUntil("program shown", () -> JobSupport.viewWithText(preview, "Core Basics") != null);
        Shadows.shadowOf(JobSupport.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JobSupport.runUntil("video cached", () -> VideoManager.getInstance().getCachedVideo(101) != null);
        FlowUtil.startPlayVideo(preview, VideoManager.getInstance().getCachedVideo(101), null, 0);
        JobSupport.runUntil("no-wifi prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return JobSupport.runUntilStarted(VideoPlayerActivity.class);
    }

    @Test
    public void backOnTheRewardClosesThePlayer() {
        System.setProperty("stub.video.durationMs", "300");
        JobSupport.startLoggedIn();
        Intent play = playIntent();
        ShadowChoreographer.setPaused(true);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        Rows.runClockUntil("played to the end", () -> player.getSupportFragmentManager().findFragmentById(R.id.foreground) instanceof RewardFragment);
        // Back pressed while the reward is showing must finish the player.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    /** Sets the server's pre-roll switch and fetches the config as the splash screen does (it outlives the test). */
    private void adPreVideo(String on) {
        LocalServer.setConfig("adPreVideo", on);
        final boolean[] fetched = {false};
        // The two address arguments are passed as they stand; only the callback's flag is used to
        // tell that the fetch is done.
        SystemConfigManager.getInstance().requestUpdateSystemConfig(JobSupport.context(), "203.0.113.10", "api.service.example", (request, response, bean) -> fetched[0] = true);
        JobSupport.runUntil("config fetched", () -> fetched[0]);
    }

    @Test
    public void leavingAndComingBackBeforeThePreRollAnswersKeepsThePlayer() {
        JobSupport.startLoggedIn();
        adPreVideo("1");
        // The finally turns pre-roll back off even if an assertion here fails.
        try {
            Intent play = playIntent();
            // shown, left and back at once: the pre-roll's query has not answered on the main thread yet
            ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, play).create().start().postCreate(null).resume();
            assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.foreground) instanceof AdvPreFragment);
            // A full leave-and-return cycle runs on the same controller before anything else
            // happens.
            c.pause().stop().restart().resume().visible();
            JobSupport.runUntil("pre-roll over", () -> !(c.get().getSupportFragmentManager().findFragmentById(R.id.foreground) instanceof AdvPreFragment));
            // The player must still be alive once the pre-roll has given way.
            assertFalse(c.get().isFinishing());
        } finally {
            adPreVideo("0");
        }
    }
}
