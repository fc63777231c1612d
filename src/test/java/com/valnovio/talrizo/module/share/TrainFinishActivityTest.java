package com.valnovio.talrizo.module.share;

import android.content.Intent;

import com.talrizo.core.business.movement.MovementManager;
import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The finish page of a square training lists the training's movements. */
@RunWith(RobolectricTestRunner.class)
public class TrainFinishActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    /** The movements are known from an earlier screen, the training itself is fetched by the finish page. */
    @Test
    public void aFetchedTrainingListsItsKnownMovements() {
        JobSupport.startLoggedIn();
        boolean[] known = {false};
        MovementManager.getInstance().queryMovementsByIds(JobSupport.context(), Arrays.asList(201L, 203L), (rq, rs, b) -> known[0] = true);
        JobSupport.runUntil("movements known", () -> known[0]);
        TrainFinishActivity finish = JobSupport.open(TrainFinishActivity.class, new Intent(JobSupport.context(), TrainFinishActivity.class)
                .putExtra("KEY_O_TRAIN_CONTEXT", "{\"type\":6,\"stId\":311,\"structName\":\"Abs burner\",\"kcal\":20,\"time\":206}"));
        JobSupport.runUntil("the movements listed", () -> JobSupport.view(finish, "contentScrollView").isShown()
                && JobSupport.viewWithText(finish, "Push-up") != null);
    }
}
