package com.valnovio.talrizo.module.player.video;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrizo.core.business.video.VideoManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.Rows;
import com.valnovio.talrizo.module.program.ProgramPreviewActivity;
import com.valnovio.talrizo.module.share.TrainFinishActivity;
import com.valnovio.talrizo.ui.video.VideoControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** J18: a free program's video plays through the play gate (VideoPlayRunnable) in the player and ends on the finish screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @After
    public void tearDown() {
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

        Shadows.shadowOf(JobSupport.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JobSupport.runUntil("video cached", () -> VideoManager.getInstance().getCachedVideo(101) != null);
        FlowUtil.startPlayVideo(preview, VideoManager.getInstance().getCachedVideo(101), null, 0);
        JobSupport.runUntil("no-wifi prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent play = JobSupport.runUntilStarted(VideoPlayerActivity.class);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        Rows.runClockUntil("played to the end", () -> player.getSupportFragmentManager().findFragmentById(R.id.foreground) instanceof RewardFragment);
        // The control's progress, which the finish screen needs above 90, is sampled by the app's wall-clock timer
        // (VideoControl.startProgressTimer), the player's position by the looper's clock: the control sees the end
        // before the looper's clock runs on to the reward card closing itself.
        JobSupport.waitFor("end seen by the control", () -> ((VideoControl) player.findViewById(R.id.videoControl)).getProgress() > 90);
        Rows.runClockUntil("reward card closed", () -> Shadows.shadowOf(JobSupport.context()).peekNextStartedActivity() != null);
        JobSupport.runUntilStarted(TrainFinishActivity.class);
    }
}
