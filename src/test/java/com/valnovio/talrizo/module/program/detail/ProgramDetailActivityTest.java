package com.valnovio.talrizo.module.program.detail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupMenu;

import com.talrizo.core.business.program.ProgramManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.program.ProgramPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** J17: a joined program: its day's video is favourited on the server, then the program is quit. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void favouriteTheDayThenQuitTheProgram() {
        JobSupport.startLoggedIn();
        final boolean[] joined = {false};
        ProgramManager.getInstance().requestJoinProgram(JobSupport.context(), 1, (rq, rs, bean) -> joined[0] = true);
        JobSupport.runUntil("joined", () -> joined[0]);

        Intent it = new Intent(JobSupport.context(), ProgramDetailActivity.class).putExtra("KEY_I_PROGRAM_ID", 1);
        ProgramDetailActivity detail = Robolectric.buildActivity(ProgramDetailActivity.class, it).setup().get();
        JobSupport.runUntil("program loaded", () -> detail.dailyAdapter != null && detail.dailyAdapter.selectedDaily != null);

        JobSupport.view(detail, "favStatus").performClick();
        JobSupport.runUntil("day's video favourited", () -> ProgramManager.getInstance().getFavVideoByVideoId(101) != null);

        JobSupport.view(detail, "menuMore").performClick();
        JobSupport.idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(JobSupport.runUntilStarted(ProgramPreviewActivity.class));
        JobSupport.runUntil("quit on the server", () -> !ProgramManager.getInstance().isJoinedProgram(1));
        assertFalse(ProgramManager.getInstance().isJoinedProgram(1));
    }
}
