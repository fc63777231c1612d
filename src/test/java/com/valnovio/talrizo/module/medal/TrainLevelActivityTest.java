package com.valnovio.talrizo.module.medal;

import android.content.Intent;
import android.view.View;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Training levels (J49): the level list shows the server's level medals, one level a row; a level's medal opens from its row. */
@RunWith(RobolectricTestRunner.class)
public class TrainLevelActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void theLevelsAreListed() {
        JobSupport.startLoggedIn();
        // the intent FlowUtil.startTrainLevel builds
        TrainLevelActivity levels = JobSupport.open(TrainLevelActivity.class, new Intent(JobSupport.context(), TrainLevelActivity.class));
        View list = JobSupport.laidOut(JobSupport.view(levels, "listView"));
        JobSupport.runUntil("the levels listed", () -> Rows.rowWithText(list, "Lv1") != null && Rows.rowWithText(list, "Lv2") != null);

        // a level not reached yet: its medal is shown with no share
        JobSupport.view(Rows.rowWithText(list, "Lv1"), "itemContent").performClick();
        MedalDetailActivity detail = JobSupport.openStarted(MedalDetailActivity.class);
        JobSupport.runUntil("the level's medal", () -> JobSupport.viewWithText(detail, "An hour of training.") != null);
        org.junit.Assert.assertFalse("no share for a level not reached", JobSupport.view(detail, "shareWechat").isShown());
    }
}
