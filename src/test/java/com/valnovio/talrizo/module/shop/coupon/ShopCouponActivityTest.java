package com.valnovio.talrizo.module.shop.coupon;

import android.content.Intent;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.exchangecode.ExchangeCodeActivity;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Coupons (J46): the wallet's available tab lists the coupon the user holds on the server; its menu opens the code redeem. */
@RunWith(RobolectricTestRunner.class)
public class ShopCouponActivityTest {

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void theWalletListsTheUsersCouponAndOpensTheRedeem() {
        JobSupport.serverAnswer("/ec/coupon/redeem?code=WELCOME10");
        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        FlowUtil.startShopCoupons(menus);
        ShopCouponActivity wallet = JobSupport.openStarted(ShopCouponActivity.class);
        JobSupport.runUntil("the coupon listed", () -> JobSupport.viewWithText(wallet, "10 off 50") != null);

        wallet.getNavBar().getMenuText().performClick();
        JobSupport.runUntilStarted(ExchangeCodeActivity.class);
    }
}
