/*
 * Finishes a single-video training through ProgramManager and waits for its callback to set a
 * flag. It then opens the points history and waits until a row shows +10 beside a
 * finished-training label. The history is opened only after the callback, so the list it loads
 * already holds that training.
 */
package com.valnovio.talrizo.module.points.record;

import android.content.Intent;
import android.view.View;

import com.talrizo.core.business.program.ProgramManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Points (J49): a finished training earns points, which the points history lists. */
@RunWith(RobolectricTestRunner.class)
public class PointsRecordActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aFinishedTrainingIsListedWithItsPoints() {
        JobSupport.startLoggedIn();
        // A one-element array lets the callback lambda set a flag that the polling condition
        // reads, since a lambda can only capture effectively final locals.
        final boolean[] done = {false};
        // as the player's finish does for a single video
        ProgramManager.getInstance().finishSingleVideo(JobSupport.context(), 101, null, null, (request, response, bean) -> done[0] = true);
        JobSupport.runUntil("training finished", () -> done[0]);

        PointsRecordActivity records = JobSupport.open(PointsRecordActivity.class, new Intent(JobSupport.context(), PointsRecordActivity.class));
        View list = JobSupport.laidOut(JobSupport.view(records, "listView"));
        JobSupport.runUntil("the training's points listed", () -> Rows.rowWithText(list, "+10") != null
                && (Rows.rowWithText(list, "完成训练:Crunch set") != null || Rows.rowWithText(list, "完成训练") != null));
    }
}
