/*
 * Walks the coupon flow in a logged-in session: claims a waiting coupon from the new-coupons page,
 * checks the server marks it created, then opens the wallet from the same menus activity to find
 * it listed and to follow its menu to code redeem. A second test opens the wallet directly, before
 * anything is claimed, and expects its empty-state text.
 */
package com.valnovio.talrizo.module.shop.coupon;

import android.content.Intent;
import android.view.View;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.Rows;
import com.valnovio.talrizo.module.exchangecode.ExchangeCodeActivity;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Coupons (J46): a coupon waiting to be claimed is claimed from the new-coupons page; the wallet's available tab then
 * lists it; its menu opens the code redeem. Before that the wallet says it holds none.
 */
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
    public void aClaimedCouponIsListedInTheWallet() {
        // The menus activity serves only as the launcher for the FlowUtil calls.
        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        FlowUtil.startShopCouponsPrepared(menus);
        ShopCouponPreparedActivity prepared = JobSupport.openStarted(ShopCouponPreparedActivity.class);
        // laidOut gives the list a layout so its rows exist to be searched.
        View list = JobSupport.laidOut(JobSupport.view(prepared, "listView"));
        JobSupport.runUntil("the coupon to claim listed", () -> Rows.rowWithText(list, "10 off 50") != null);
        // Tapping the coupon's row is what claims it.
        Rows.rowWithText(list, "10 off 50").performClick();
        // The claim counts as done once the server's coupon list holds a coupon with status
        // Created.
        JobSupport.runUntil("claimed on the server", () -> JobSupport.serverAnswer("/mall/coupon/getAll").contains("\"status\":\"Created\""));

        FlowUtil.startShopCoupons(menus);
        ShopCouponActivity wallet = JobSupport.openStarted(ShopCouponActivity.class);
        JobSupport.runUntil("the coupon listed", () -> JobSupport.viewWithText(wallet, "10 off 50") != null);
        // The wallet's nav bar menu item leads to code redeem.
        wallet.getNavBar().getMenuText().performClick();
        JobSupport.runUntilStarted(ExchangeCodeActivity.class);
    }

    @Test
    public void anEmptyWalletSaysSo() {
        // No coupon has been claimed in this test, so the wallet should show only its empty-state
        // text.
        ShopCouponActivity wallet = JobSupport.open(ShopCouponActivity.class, new Intent(JobSupport.context(), ShopCouponActivity.class));
        JobSupport.runUntil("no coupon says so", () -> JobSupport.viewWithText(wallet, "No coupon") != null);
    }
}
