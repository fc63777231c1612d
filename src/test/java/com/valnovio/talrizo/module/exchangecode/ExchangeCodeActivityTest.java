/*
 * Opens the code redemption screen from MenusActivity through FlowUtil and submits a code the
 * server does not hold. redeem types the code, presses the exchange button and returns the same
 * screen. The test then waits for the server's message as a toast, and checks that the screen is
 * still open and that no dialog appeared. setUp logs in and opens the menus before each test.
 */
package com.valnovio.talrizo.module.exchangecode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Redeeming a code (J44): a code the server does not hold is refused and the screen stays. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeCodeActivityTest {

    private MenusActivity menus;

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
        // The menus activity is the screen FlowUtil starts the redemption screen from.
        menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    private ExchangeCodeActivity redeem(ExchangeCodeActivity screen, String code) {
        ((EditText) JobSupport.view(screen, "editText")).setText(code);
        JobSupport.view(screen, "exchangeButton").performClick();
        return screen;
    }

    @Test
    public void anUnknownCodeIsRefusedAndTheScreenStays() {
        FlowUtil.startRedeemCode(menus);
        ExchangeCodeActivity screen = redeem(JobSupport.openStarted(ExchangeCodeActivity.class), "NOPE");
        // The refusal arrives as a toast carrying the server's text, so the test waits on the
        // latest toast rather than on a dialog.
        JobSupport.runUntil("the server's refusal shown", () -> "invalid code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
