/*
 * Reaches a joined program's detail through the free program's preview and its join button, then
 * drives that detail. The first test favourites the day's video, sends a comment and sees the
 * count redrawn, then quits through the more menu. The second plays a short day video to its end
 * and expects the finish screen. Both wait for dailyAdapter.selectedDaily before touching the
 * detail, because the buttons act on the selected day. The clip length comes from the
 * stub.video.durationMs property, which is set before login and cleared in tearDown.
 */
package com.valnovio.talrizo.module.program.detail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.comment.edit.CommentEditActivity;
import com.valnovio.talrizo.module.program.ProgramPreviewActivity;
import com.valnovio.talrizo.module.share.TrainFinishActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** J17: a joined program: its day's video is favourited on the server, a comment sent shows in its count, then the program is quit. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailActivityTest {

    @After
    public void tearDown() {
        // Cleared so the 3000 ms length set by the play test does not carry into later tests in
        // the same JVM.
        System.clearProperty("stub.video.durationMs");
        JobSupport.stop();
    }

    @Test
    public void favouriteTheDayThenQuitTheProgram() {
        JobSupport.startLoggedIn();
        // joined from the free program's preview, which opens the detail with the program and its videos loaded
        ProgramPreviewActivity preview = JobSupport.open(ProgramPreviewActivity.class,
                new Intent(JobSupport.context(), ProgramPreviewActivity.class).putExtra("KEY_I_PROGRAM_ID", 1));
        JobSupport.runUntil("program shown", () -> JobSupport.viewWithText(preview, "Core Basics") != null);
        JobSupport.view(preview, "vipJoinButton").performClick();
        ProgramDetailActivity detail = JobSupport.openStarted(ProgramDetailActivity.class);
        // Reads the detail's fields directly and waits until the adapter exists and has a selected
        // day, which the favourite, comment and play buttons below act on.
        JobSupport.runUntil("program loaded", () -> detail.dailyAdapter != null && detail.dailyAdapter.selectedDaily != null);
        assertFalse("the detail stays open", detail.isFinishing());

        JobSupport.view(detail, "favStatus").performClick();
        JobSupport.runUntil("day's video favourited", () -> ProgramManager.getInstance().getFavVideoByVideoId(101) != null);

        JobSupport.view(detail, "comment").performClick();
        CommentEditActivity edit = JobSupport.openStarted(CommentEditActivity.class);
        ((TextView) JobSupport.view(edit, "editText")).setText("Great start");
        JobSupport.view(edit, "menuSend").performClick();
        // The count is read back from the detail rather than the editor, so this passes only once
        // the detail has redrawn after the send.
        JobSupport.runUntil("comment count redrawn", () -> "1".equals(((TextView) JobSupport.view(detail, "commentCount")).getText().toString()));

        JobSupport.view(detail, "menuMore").performClick();
        // Idles the main looper so the popup is shown before the latest popup menu is fetched.
        JobSupport.idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with its first item directly, as a tap would; that item quits
        // and asks for confirmation.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail gives way to the preview, and the joined state is then polled separately
        // instead of assumed at the screen change.
        assertNotNull(JobSupport.runUntilStarted(ProgramPreviewActivity.class));
        JobSupport.runUntil("quit on the server", () -> !ProgramManager.getInstance().isJoinedProgram(1));
        assertFalse(ProgramManager.getInstance().isJoinedProgram(1));
    }

    @Test
    public void aShortDayVideoPlayedToItsEndOpensTheFinishScreen() throws InterruptedException {
        // Set before login and before the player exists, so the day's clip is 3000 ms long.
        System.setProperty("stub.video.durationMs", "3000");
        JobSupport.startLoggedIn();
        ProgramPreviewActivity preview = JobSupport.open(ProgramPreviewActivity.class,
                new Intent(JobSupport.context(), ProgramPreviewActivity.class).putExtra("KEY_I_PROGRAM_ID", 1));
        JobSupport.runUntil("program shown", () -> JobSupport.viewWithText(preview, "Core Basics") != null);
        JobSupport.view(preview, "vipJoinButton").performClick();
        ProgramDetailActivity detail = JobSupport.openStarted(ProgramDetailActivity.class);
        JobSupport.runUntil("program loaded", () -> detail.dailyAdapter != null && detail.dailyAdapter.selectedDaily != null);
        JobSupport.view(detail, "playCenter").performClick();
        // Starting playback asks for confirmation first, and the positive button lets the video
        // start.
        JobSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        VideoView video = (VideoView) JobSupport.view(detail, "videoView");
        JobSupport.runUntil("playing", () -> video.getCurrentPosition() > 0);

        // the player samples the position every 250 ms (real time): its last sample is taken at 2800 of 3000 ms,
        // just after one (the main looper busy again) the clip plays to its end, before the next
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // Advances looper time to the 2800 ms last sample before the end. For example, with 400 ms
        // already played it idles 2400 ms.
        looper.idleFor(Duration.ofMillis(2800 - video.getCurrentPosition()));
        // A real sleep lets the real-time player cross its 3000 ms end while the looper is held.
        Thread.sleep(300);
        looper.idle();
        // Spins for up to one second of real time until the player posts work to the main looper,
        // so the idle after it runs the end-of-playback message.
        for (long end = System.currentTimeMillis() + 1000; looper.isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(1);
        }
        looper.idle();
        // A further 300 ms of looper time covers the next 250 ms sample, which sees the end and
        // starts the finish screen.
        looper.idleFor(Duration.ofMillis(300));
        assertNotNull(JobSupport.runUntilStarted(TrainFinishActivity.class));
    }
}
