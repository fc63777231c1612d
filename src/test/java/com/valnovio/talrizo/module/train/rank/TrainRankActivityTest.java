/*
 * Opens the training rank screen against the local server. The first test checks that the week tab
 * is selected at start and waits for the seed user's row. It then waits until the screen has sized
 * its pager frame, checks the row is still in the list, and switches to the month tab. The second
 * test recreates the activity as a rotation does, waits for the rank to show again, and checks
 * that the menu button opens a share dialog with its share button.
 */
package com.valnovio.talrizo.module.train.rank;

import android.content.Intent;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J19: the training rank lists the week's trainers from the server (the seed user among them), then the month's. */
@RunWith(RobolectricTestRunner.class)
public class TrainRankActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void weekAndMonthRanksShowTheUser() {
        JobSupport.startLoggedIn();
        TrainRankActivity rank = Robolectric.buildActivity(TrainRankActivity.class,
                new Intent(JobSupport.context(), TrainRankActivity.class)).setup().get();
        // The week tab is checked before any wait, so it is selected from the start.
        org.junit.Assert.assertTrue(((android.widget.RadioButton) JobSupport.view(rank, "tabWeek")).isChecked());
        JobSupport.runUntil("week rank", () -> Rows.shown(rank.getWindow().getDecorView(), "Coach Lin") != null);
        // the screen sizes the pager's frame after a second; the rows stay in the list
        JobSupport.runUntil("frame sized", () -> JobSupport.view(rank, "fakeLayoutContainer").getLayoutParams().height > 0);
        // Searched within listView itself, so the row is shown still to be in the list after the
        // frame was resized.
        JobSupport.runUntil("week rank in the list", () -> JobSupport.viewWithText(JobSupport.view(rank, "listView"), "Coach Lin") != null);
        JobSupport.view(rank, "tabMonth").performClick();
        JobSupport.runUntil("month rank", () -> Rows.shown(rank.getWindow().getDecorView(), "Coach Lin") != null);
    }

    @Test
    public void shareAfterRotationOpensTheShareSheet() {
        JobSupport.startLoggedIn();
        org.robolectric.android.controller.ActivityController<TrainRankActivity> controller = Robolectric.buildActivity(TrainRankActivity.class,
                new Intent(JobSupport.context(), TrainRankActivity.class)).setup();
        JobSupport.runUntil("week rank", () -> Rows.shown(controller.get().getWindow().getDecorView(), "Coach Lin") != null);
        // a rotation: the pager takes back the pages the fragment manager restored
        TrainRankActivity rank = controller.recreate().get();
        JobSupport.runUntil("week rank again", () -> Rows.shown(rank.getWindow().getDecorView(), "Coach Lin") != null);
        JobSupport.view(rank, "menuImage").performClick();
        // The conditions are checked in order, so a missing or closed dialog fails the poll before
        // its window is searched for the button.
        JobSupport.runUntil("share sheet", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && JobSupport.view(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "wechatButton") != null);
    }
}
