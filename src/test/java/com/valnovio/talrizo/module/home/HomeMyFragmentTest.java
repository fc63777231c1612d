/*
 * Builds the home activity on tab index 3 and checks the "my" tab in two states. In the first,
 * program 1 is joined through the manager before the activity is built, so its row is listed and
 * opens the program's detail. In the second, nothing has been joined, the empty message shows, and
 * a stat set on the shared ContextManager then shows in the header. Both tests poll because the
 * tab's view exists only after its fragment is created.
 */
package com.valnovio.talrizo.module.home;

import android.content.Intent;
import android.view.View;

import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;
import com.valnovio.talrizo.module.program.detail.ProgramDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J14: the home "my" tab lists the program I joined and opens it as joined; with none it says so, and new training stats show in its header at once. */
@RunWith(RobolectricTestRunner.class)
public class HomeMyFragmentTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void myTabListsJoinedProgramAndOpensIt() {
        JobSupport.startLoggedIn();
        final boolean[] joined = {false};
        ProgramManager.getInstance().requestJoinProgram(JobSupport.context(), 1, (rq, rs, bean) -> joined[0] = true);
        // The join must finish before the activity is built, or the tab could load before the
        // program is joined.
        JobSupport.runUntil("joined", () -> joined[0]);

        Intent it = new Intent(JobSupport.context(), HomeActivity2.class).putExtra("KEY_I_TAB_INDEX", 3);
        // setup() runs the activity through create, start and resume, so the tab's fragment can
        // load.
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class, it).setup().get();
        final View[] row = {null};
        // The row is stored in the array from inside the condition, so the click below uses the
        // row that was found.
        JobSupport.runUntil("joined program listed", () -> home.pages[3].getView() != null
                && (row[0] = Rows.rowWithText(home.pages[3].getView(), "Core Basics")) != null);
        JobSupport.view(JobSupport.view(row[0], "program"), "itemImage").performClick();
        JobSupport.runUntilStarted(ProgramDetailActivity.class);
    }

    @Test
    public void myTabWithNoTrainingSaysSo() {
        JobSupport.startLoggedIn();
        Intent it = new Intent(JobSupport.context(), HomeActivity2.class).putExtra("KEY_I_TAB_INDEX", 3);
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class, it).setup().get();
        JobSupport.runUntil("no training says so", () -> home.pages[3].getView() != null
                && JobSupport.viewWithText(home.pages[3].getView(), "No training or plan yet") != null);
        // stats stored after a training (as the profile's reload stores them) show in the header at once
        UserTrainingStatBean stat = new UserTrainingStatBean();
        // The header shows minutes: 600 / 60 = 10, which is what the last check waits for.
        stat.setTotalTime(600);
        ContextManager.getInstance().setCurrentUserTrainingState(stat);
        JobSupport.runUntil("the header shows the new minutes", () -> "10".contentEquals(((android.widget.TextView) JobSupport.view(home.pages[3].getView(), "headerTrainTime")).getText()));
    }
}
