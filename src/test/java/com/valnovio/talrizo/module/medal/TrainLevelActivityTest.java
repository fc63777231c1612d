package com.valnovio.talrizo.module.medal;

import android.content.Intent;
import android.view.View;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Training levels (J49): the level list shows the server's level medals, one level a row. */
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
    }
}
