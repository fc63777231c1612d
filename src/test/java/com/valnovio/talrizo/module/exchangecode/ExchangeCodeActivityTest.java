package com.valnovio.talrizo.module.exchangecode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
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

/** Redeeming a code (J44): a shop code gives the user its coupon; an unknown code is refused and the screen stays. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeCodeActivityTest {

    private MenusActivity menus;

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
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
    public void aShopCodeGivesTheUserItsCoupon() {
        FlowUtil.startShopRedeemCode(menus);
        ExchangeCodeActivity screen = redeem(JobSupport.openStarted(ExchangeCodeActivity.class), " WELCOME10 ");
        JobSupport.runUntil("the coupon is the user's", () -> JobSupport.serverAnswer("/ec/coupon/getAll").contains("\"title\":\"10 off 50\""));
        JobSupport.runUntil("done dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        JobSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnknownCodeIsRefusedAndTheScreenStays() {
        FlowUtil.startRedeemCode(menus);
        ExchangeCodeActivity screen = redeem(JobSupport.openStarted(ExchangeCodeActivity.class), "NOPE");
        JobSupport.runUntil("the server's refusal shown", () -> "invalid code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
