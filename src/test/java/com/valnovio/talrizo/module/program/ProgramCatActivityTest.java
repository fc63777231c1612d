/*
 * Builds the category screen and waits for a server category tab, then clicks that tab's content
 * to load its programs. It then starts the by-ids list through FlowUtil.startPrograms with ids 1
 * and 2 and checks that both programs and the given title are shown.
 */
package com.valnovio.talrizo.module.program;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.Rows;
import com.valnovio.talrizo.module.train.list.ProgramIdsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J15: programs by category (the server's categories and their programs) and by ids. */
@RunWith(RobolectricTestRunner.class)
public class ProgramCatActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void categoryTabShowsItsProgramsAndIdsListOpens() {
        JobSupport.startLoggedIn();
        ProgramCatActivity cats = Robolectric.buildActivity(ProgramCatActivity.class,
                new Intent(JobSupport.context(), ProgramCatActivity.class)).setup().get();
        JobSupport.runUntil("category tabs", () -> JobSupport.viewWithText(cats, "Full body") != null);

        // The tab's label sits inside the tab item, and its parent holds tabItemContent, which
        // takes the click.
        View tab = (View) JobSupport.viewWithText(cats, "Full body").getParent();
        JobSupport.view(tab, "tabItemContent").performClick();
        JobSupport.runUntil("programs of 'Full body'", () -> Rows.shown(cats.getWindow().getDecorView(), "Pro Strength") != null);

        // startPrograms only sends an intent. Robolectric does not launch started activities
        // itself, so runUntilStarted returns that intent and the test builds the list activity
        // from it.
        FlowUtil.startPrograms(cats, Arrays.asList(1, 2), "Picked", false);
        Intent it = JobSupport.runUntilStarted(ProgramIdsActivity.class);
        ProgramIdsActivity ids = Robolectric.buildActivity(ProgramIdsActivity.class, it).setup().get();
        JobSupport.runUntil("programs by ids", () -> Rows.shown(ids.getWindow().getDecorView(), "Core Basics") != null
                && Rows.shown(ids.getWindow().getDecorView(), "Full Body Burn") != null);
        assertNotNull(JobSupport.viewWithText(ids, "Picked"));
    }
}
