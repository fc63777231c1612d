package com.valnovio.talrizo.module.shop.cart;

import android.content.Intent;

import com.valnovio.talrizo.JobSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart (the shop's Cart) of a user who added nothing says it is empty. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void anEmptyCartSaysSo() {
        JobSupport.startLoggedIn();
        ShopCartActivity cart = JobSupport.open(ShopCartActivity.class, new Intent(JobSupport.context(), ShopCartActivity.class));
        JobSupport.runUntil("an empty cart says so", () -> JobSupport.viewWithText(cart, "Your cart is empty") != null);
    }
}
