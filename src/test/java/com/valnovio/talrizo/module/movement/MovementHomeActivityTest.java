/*
 * Checks the movement library against the stub server: its body parts load, the search screen
 * finds one movement by name, and a part opens its movement list with the filters preset. Each
 * screen is built by hand with Robolectric.buildActivity from the intent the earlier screen
 * started, so the home screen stays usable after the search.
 */
package com.valnovio.talrizo.module.movement;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.Rows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J20: the movement library lists the server's body parts; searching finds a movement by name, once; a part lists its movements. */
@RunWith(RobolectricTestRunner.class)
public class MovementHomeActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void partsFromServerThenSearchFindsMovement() {
        JobSupport.startLoggedIn();
        MovementHomeActivity home = Robolectric.buildActivity(MovementHomeActivity.class,
                new Intent(JobSupport.context(), MovementHomeActivity.class)).setup().get();
        JobSupport.runUntil("part '腿部'", () -> Rows.shown(home.getWindow().getDecorView(), "腿部") != null);

        FlowUtil.startMovementSearch(home);
        // runUntilStarted hands back the started intent, which is then built into a live search
        // screen.
        Intent it = JobSupport.runUntilStarted(MovementSearchActivity.class);
        MovementSearchActivity search = Robolectric.buildActivity(MovementSearchActivity.class, it).setup().get();
        ((EditText) JobSupport.view(search, "editText")).setText("Squat");
        JobSupport.runUntil("'Squat' found", () -> Rows.rowWithText(search.getWindow().getDecorView(), "Squat") != null);
        // Exactly one row is required, so a search that lists the same movement twice fails here.
        assertEquals(1, search.adapter.getCount());

        // a part opens its movements, the filters saying which: that part, any equipment, the male coach
        ((View) Rows.shown(home.getWindow().getDecorView(), "腿部").getParent()).performClick();
        MovementPartActivity2 part = Robolectric.buildActivity(MovementPartActivity2.class,
                JobSupport.runUntilStarted(MovementPartActivity2.class)).setup().get();
        // The three filter labels are joined with spaces, so one comparison covers part, equipment
        // and coach.
        assertEquals("腿部 不限 男教练", ((TextView) JobSupport.view(part, "part_text")).getText() + " "
                + ((TextView) JobSupport.view(part, "instrument_text")).getText() + " " + ((TextView) JobSupport.view(part, "gender_text")).getText());
    }
}
