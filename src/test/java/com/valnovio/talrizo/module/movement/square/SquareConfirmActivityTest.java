/*
 * Saves a custom training through MovementManager, publishes it from the confirm screen with a
 * feed that points at it, then checks that a fresh square list shows its title. The save must
 * finish first, because the feed and the confirm screen's extras need the id the server assigns.
 */
package com.valnovio.talrizo.module.movement.square;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;
import com.valnovio.talrizo.module.movement.StructedPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J22: my custom training is published to the training square and the square's new list shows it. */
@RunWith(RobolectricTestRunner.class)
public class SquareConfirmActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void publishedTrainingShowsInTheSquare() {
        JobSupport.startLoggedIn();
        StructuredTrainingBean st = new StructuredTrainingBean();
        st.setTitle("Core burner");
        // The content is one movement entry, mId 201, in the JSON form the training stores.
        st.setContent("[{\"mId\":201,\"count\":15,\"time\":0,\"breakAfter\":10}]");
        // A one-element array lets the callback lambda set the flag.
        boolean[] saved = {false};
        MovementManager.getInstance().requestAddStructuredTraining(JobSupport.context(), st, null, false, (rq, rs, b) -> saved[0] = true);
        // Both conditions must hold: the callback has fired and the bean now carries a positive
        // id.
        JobSupport.runUntil("training saved", () -> saved[0] && st.getId() > 0);

        FeedBean feed = new FeedBean();
        feed.setStId(st.getId());
        feed.setStTitle("Core burner");
        feed.setStPart("腹部");
        feed.setStTime(300);
        Intent it = new Intent(JobSupport.context(), SquareConfirmActivity.class)
                .putExtra("KEY_O_ST", JsonUtil.toJsonString(st)).putExtra("KEY_O_ST_FEED", JsonUtil.toJsonString(feed));
        SquareConfirmActivity confirm = Robolectric.buildActivity(SquareConfirmActivity.class, it).setup().get();
        JobSupport.view(confirm, "menuText").performClick();
        // Lets the confirm dialog come up before its positive button is fetched.
        JobSupport.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Publishing ends on the training's preview screen.
        JobSupport.runUntilStarted(StructedPreviewActivity.class);

        // A new square screen is built, so its list is fetched after the publish.
        SquareNewActivity square = Robolectric.buildActivity(SquareNewActivity.class,
                new Intent(JobSupport.context(), SquareNewActivity.class)).setup().get();
        JobSupport.runUntil("square lists it", () -> Rows.shown(square.getWindow().getDecorView(), "Core burner") != null);
    }
}
