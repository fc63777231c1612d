package com.valnovio.talrizo.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.movement.square.SquareFreeActivity;
import com.valnovio.talrizo.module.program.ProgramCatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J13: the home training tab shows the server's program categories and recommended programs, and opens the category browser and the free trainings. */
@RunWith(RobolectricTestRunner.class)
public class HomeTrainFragmentTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void trainTabShowsCategoriesAndOpensBrowser() {
        JobSupport.startLoggedIn();
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        JobSupport.runUntil("coach category shown", () -> JobSupport.view(home, "coachContent") != null
                && JobSupport.viewWithText(JobSupport.view(home, "coachContent"), "Coach Lin") != null);
        // the matched training recommendation's program lines
        JobSupport.runUntil("recommended programs shown", () -> JobSupport.viewWithText(home, "Start here") != null
                && com.valnovio.talrizo.module.Rows.shown(JobSupport.view(home, "programContent"), "Full Body Burn") != null);

        JobSupport.view(home, "tabProgram").performClick();
        Intent next = Shadows.shadowOf(JobSupport.context()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ProgramCatActivity.class.getName(), next.getComponent().getClassName());

        // the free trainings under ten minutes: the official account's square trainings
        ((android.view.View) JobSupport.viewWithText(JobSupport.view(home, "stTimerContainer"), "<10分钟").getParent()).performClick();
        SquareFreeActivity free = JobSupport.openStarted(SquareFreeActivity.class);
        JobSupport.runUntil("the free trainings listed", () -> com.valnovio.talrizo.module.Rows.rowWithText(JobSupport.laidOut(JobSupport.view(free, "listView")), "Leg starter") != null);
        // the choices not handed in read as the options' no-choice labels
        assertEquals("部位不限", ((android.widget.TextView) JobSupport.view(free, "partText")).getText().toString());
        assertEquals("难度不限", ((android.widget.TextView) JobSupport.view(free, "sortText")).getText().toString());
    }

    @Test
    public void billboardWithTranslucentButtonColorShows() {
        JobSupport.startLoggedIn();
        // the seed's billboard, its button colour given with an alpha byte (AARRGGBB)
        Intent it = new Intent(JobSupport.context(), BillBoardActivity.class).putExtra("KEY_O_BILL_BOARD",
                "{\"id\": 1, \"type\": 1, \"title\": \"New: training plans\", \"button\": \"Show me\", \"buttonColor\": \"CC4A90E2\", \"url\": \"rf://local/tpList\"}");
        BillBoardActivity board = JobSupport.open(BillBoardActivity.class, it);
        assertFalse(board.isFinishing());
        // the button is drawn in that colour, its alpha kept (the pressed state first, then the plain one)
        android.graphics.drawable.StateListDrawable bg = (android.graphics.drawable.StateListDrawable) JobSupport.view(board, "button").getBackground();
        assertEquals(0xCC4A90E2, ((android.graphics.drawable.GradientDrawable) bg.getStateDrawable(1)).getColor().getDefaultColor());
    }
}
