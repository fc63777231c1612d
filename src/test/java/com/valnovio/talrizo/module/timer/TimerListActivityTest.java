/*
 * Tests the timer list and editor after the logged-in user's profile has been refreshed. The first
 * test creates a timer through the list's add dialog and the editor's save, and counts the
 * manager's timers. It then asks the server to recover timers, again and again, until the new id
 * appears in the backup. The second test opens an existing timer, adds a step in edit mode and
 * leaves with back, answering two dialogs in turn; the screen finishes only after the second one.
 * TimerManager holds the state that both tests read after the screens act.
 */
package com.valnovio.talrizo.module.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.talrizo.core.bean.response.TimerResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * J28: the list shows the device's timers after the user is refreshed; a new interval timer is made from it, saved,
 * and backed up to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerListActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void newTimerIsSavedAndBackedUp() {
        JobSupport.startLoggedIn();
        // the profile refresh that follows the home screen (FlowUtil.initAfterHome) updates the user
        boolean[] refreshed = {false};
        ContextManager.getInstance().queryMyProfile(JobSupport.context(), (rq, rs, bean) -> refreshed[0] = true);
        JobSupport.runUntil("profile refreshed", () -> refreshed[0]);
        TimerListActivity list = Robolectric.buildActivity(TimerListActivity.class,
                new Intent(JobSupport.context(), TimerListActivity.class)).setup().get();
        // Counted before the add, since the check below expects exactly one timer more.
        int before = list.timerFragment.adapter.getRowCount();
        assertTrue("the device's timers are listed", before > 0);

        // Called with a null view, the title button opens the dialog whose item 0 is then clicked
        // to start the editor.
        list.timerFragment.onRightTitleButtonClicked(null);
        JobSupport.idle();
        Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent it = JobSupport.runUntilStarted(TimerEditActivity.class);
        // The started intent is only recorded, so the editor is built from it by hand.
        TimerEditActivity edit = Robolectric.buildActivity(TimerEditActivity.class, it).setup().get();

        // Save first asks for confirmation, and its positive button commits the timer to the
        // manager.
        edit.onSaveButtonClicked(null);
        JobSupport.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobSupport.idle();
        assertEquals(before + 1, TimerManager.getInstance().getTimers().size());

        // The first timer in the manager's list is taken to be the one just saved.
        String id = TimerManager.getInstance().getTimers().get(0).getTimerId();
        AtomicReference<TimerResponseBean> saved = new AtomicReference<>();
        // The outer wait repeats the recover request because the backup may reach the server after
        // the save. Each round waits for its own answer, checks it for the id and clears the
        // reference, so the next round waits for a fresh answer.
        JobSupport.runUntil("backup on the server", () -> {
            TimerManager.getInstance().requestRecoverTimers(JobSupport.context(), (rq, rs, bean) -> saved.set(bean));
            JobSupport.runUntil("recover answered", () -> saved.get() != null);
            // The backup is checked for null and then searched as text for the id.
            boolean has = saved.get().getTimer() != null && saved.get().getTimer().contains(id);
            saved.set(null);
            return has;
        });
        // After the recovery requests, the new timer is still among the device's timers.
        assertTrue(TimerManager.getInstance().getTimers().stream().anyMatch(t -> id.equals(t.getTimerId())));
    }

    @Test
    public void backFromEditingSavesTheTimer() {
        JobSupport.startLoggedIn();
        boolean[] refreshed = {false};
        ContextManager.getInstance().queryMyProfile(JobSupport.context(), (rq, rs, bean) -> refreshed[0] = true);
        JobSupport.runUntil("profile refreshed", () -> refreshed[0]);
        TimerListActivity list = JobSupport.open(TimerListActivity.class, new Intent(JobSupport.context(), TimerListActivity.class));
        // The list is laid out first so its rows exist as views before the title is searched.
        View title = JobSupport.viewWithText(JobSupport.laidOut(JobSupport.view(list, "recycler_view")), "高强间歇四分钟 (Tabata)");
        // The edit control is found in the same row, through the title's parent.
        JobSupport.view((View) title.getParent(), "adaptItem").performClick();
        TimerEditActivity edit = JobSupport.openStarted(TimerEditActivity.class);
        // Opening the timer made it the manager's current one, which gives the id to look up after
        // saving.
        String id = TimerManager.getInstance().getCurrentTimer().getTimerId();

        edit.onSaveButtonClicked(null); // "管理": edit mode
        edit.onAddClicked(null);
        edit.onBackPressed();
        JobSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE); // save the current data
        // The first dialog saves, but the screen stays open for a second question.
        assertFalse("the screen waits for the sync question", edit.isFinishing());
        JobSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE); // sync every time
        assertTrue("saved and left", edit.isFinishing());
        // Three steps for this id shows the step added in edit mode was saved with the timer.
        assertEquals(3, TimerManager.getInstance().getTimers().stream().filter(t -> id.equals(t.getTimerId())).findFirst().get().getSteps().size());
    }
}
