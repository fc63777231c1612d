/*
 * Opens the order list for a freshly logged-in user who has no orders, and waits until the
 * empty-state view is shown with its message.
 */
package com.valnovio.talrizo.module.shop.order;

import android.content.Intent;

import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order list (the menu's Orders) of a user with no orders says so. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderListActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void anEmptyOrderListSaysSo() {
        JobSupport.startLoggedIn();
        ShopOrderListActivity list = JobSupport.open(ShopOrderListActivity.class, new Intent(JobSupport.context(), ShopOrderListActivity.class));
        // The null check comes first because the lookup may not find the view yet, and isShown
        // holds only when the view and all its parents are visible.
        JobSupport.runUntil("no orders says so", () -> JobSupport.view(list, "noResult") != null && JobSupport.view(list, "noResult").isShown()
                && JobSupport.viewWithText(list, "No orders yet") != null);
    }
}
