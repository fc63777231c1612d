/*
 * Builds the preview for a program id and waits for its title, then clicks one of two join
 * buttons. A free program joins and opens its detail. A paid program not bought opens the pay
 * screen and stays unjoined. The preview helper gives both tests a program that has already
 * loaded.
 */
package com.valnovio.talrizo.module.program;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrizo.core.business.program.ProgramManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.billing.pay.ProgramPayActivity;
import com.valnovio.talrizo.module.program.detail.ProgramDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16: preview a program, then join it (free) or be sent to pay (paid, not bought on the server). */
@RunWith(RobolectricTestRunner.class)
public class ProgramPreviewActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    /**
     * Waits for the title before returning, so buttons are clicked only after the program has
     * loaded and the screen has chosen which join button to show.
     */
    private static ProgramPreviewActivity preview(int programId, String title) {
        Intent it = new Intent(JobSupport.context(), ProgramPreviewActivity.class).putExtra("KEY_I_PROGRAM_ID", programId);
        ProgramPreviewActivity preview = Robolectric.buildActivity(ProgramPreviewActivity.class, it).setup().get();
        JobSupport.runUntil("program shown", () -> JobSupport.viewWithText(preview, title) != null);
        return preview;
    }

    @Test
    public void freeProgramJoinsAndOpensJoinedDetail() {
        JobSupport.startLoggedIn();
        ProgramPreviewActivity preview = preview(1, "Core Basics");
        // a free program hides the buy button: the other join button is the one shown
        JobSupport.view(preview, "vipJoinButton").performClick();
        JobSupport.runUntilStarted(ProgramDetailActivity.class);
        assertTrue(ProgramManager.getInstance().isJoinedProgram(1));
    }

    @Test
    public void paidProgramNotBoughtGoesToPayInsteadOfJoining() {
        JobSupport.startLoggedIn();
        ProgramPreviewActivity preview = preview(3, "Pro Strength");
        JobSupport.view(preview, "feeJoinButton").performClick();
        JobSupport.runUntilStarted(ProgramPayActivity.class);
        // Checked after the pay screen starts, so a fee click that also joined the program as a
        // side effect would fail here.
        assertFalse(ProgramManager.getInstance().isJoinedProgram(3));
    }
}
