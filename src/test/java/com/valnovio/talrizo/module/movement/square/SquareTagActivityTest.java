/*
 * Opens a square tag's page from a hand-built tag bean and waits for a published training that
 * carries that tag's part to show as a row.
 */
package com.valnovio.talrizo.module.movement.square;

import android.content.Intent;
import android.view.View;

import com.talrizo.core.bean.StSquareTagBean;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Training square (J22): a square tag's page lists the published trainings whose parts carry the tag. */
@RunWith(RobolectricTestRunner.class)
public class SquareTagActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aTagPageListsTheTrainingsOfItsPart() {
        JobSupport.startLoggedIn();
        StSquareTagBean abs = new StSquareTagBean();
        abs.setId(1);
        abs.setTag("腹部");
        // the intent FlowUtil.startSquareTag builds
        Intent it = new Intent(JobSupport.context(), SquareTagActivity.class).putExtra("KEY_O_SQUARE_TAG", JsonUtil.toJsonString(abs));
        SquareTagActivity page = JobSupport.open(SquareTagActivity.class, it);
        // The list is laid out first so that its rows exist for rowWithText to search.
        View list = JobSupport.laidOut(JobSupport.view(page, "listView"));
        JobSupport.runUntil("the training listed", () -> Rows.rowWithText(list, "Abs burner") != null);
    }
}
