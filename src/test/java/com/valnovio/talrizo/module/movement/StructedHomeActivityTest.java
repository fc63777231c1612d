package com.valnovio.talrizo.module.movement;

import android.content.Intent;
import android.widget.EditText;

import com.talrizo.core.business.movement.MovementManager;
import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21: a custom training is made from my list: the editor starts from the server's default, is titled and saved. */
@RunWith(RobolectricTestRunner.class)
public class StructedHomeActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void newTrainingIsSavedOnTheServerAndPreviewed() {
        JobSupport.startLoggedIn();
        StructedHomeActivity home = Robolectric.buildActivity(StructedHomeActivity.class,
                new Intent(JobSupport.context(), StructedHomeActivity.class)).setup().get();
        JobSupport.view(home, "addTrain").performClick();
        Intent it = JobSupport.runUntilStarted(StructedEditActivity.class);
        StructedEditActivity edit = Robolectric.buildActivity(StructedEditActivity.class, it).setup().get();

        edit.titleEditText.setText("My circuit");
        JobSupport.view(edit, "menuText").performClick();
        JobSupport.runUntilStarted(StructedPreviewActivity.class);
        JobSupport.runUntil("saved in my trainings", () -> MovementManager.getInstance().getMyTrainsCopy().stream()
                .anyMatch(t -> "My circuit".equals(t.getTitle())));
    }
}
