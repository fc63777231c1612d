/*
 * Follows a purchase from the item page to checkout in a logged-in session: the item opened with
 * its SKU, added to the server's cart, then the cart screen selecting it and starting checkout.
 * The server's cart answer is checked for the SKU and a count of one. The checkout intent is
 * checked for the from-cart flag and for cart entries that name the SKU.
 */
package com.valnovio.talrizo.module.shop.detail;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.home.MenusActivity;
import com.valnovio.talrizo.module.shop.cart.ShopCartActivity;
import com.valnovio.talrizo.module.shop.order.ShopOrderCreateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shop (J45): an item opened with its SKU shows the server's item and offers buying; add to cart puts the SKU in the server's cart; the cart checks it out. */
@RunWith(RobolectricTestRunner.class)
public class ShopItemActivityTest {

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void anItemWithItsSkuGoesIntoTheServersCart() {
        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        // Opens the item with two ids; 1111 is the SKU the cart and checkout are later checked
        // for.
        FlowUtil.startShopItem(menus, 1101, 1111);
        ShopItemActivity item = JobSupport.openStarted(ShopItemActivity.class);
        JobSupport.runUntil("the item shown", () -> JobSupport.viewWithText(item, "Yoga mat") != null);
        // an item on sale (its two colours) offers buying
        JobSupport.runUntil("the buy bar shown", () -> JobSupport.view(item, "buyContainer").getVisibility() == android.view.View.VISIBLE);

        JobSupport.view(item, "addShopCart").performClick();
        JobSupport.runUntil("in the server's cart", () -> JobSupport.serverAnswer("/mall/cart/get").contains("\"skuId\":1111"));
        String cart = JobSupport.serverAnswer("/mall/cart/get");
        // A count of one shows a single tap added one unit.
        assertTrue(cart, cart.contains("\"number\":1"));

        JobSupport.view(item, "cartContainer").performClick();
        ShopCartActivity cartScreen = JobSupport.openStarted(ShopCartActivity.class);
        View list = JobSupport.laidOut(JobSupport.view(cartScreen, "listView"));
        // The list is laid out again on each poll, as its rows may arrive after the first layout.
        JobSupport.runUntil("the cart's mat listed", () -> JobSupport.viewWithText(JobSupport.laidOut(list), "Yoga mat") != null);
        // The first select indicator in the list belongs to the mat, the only row, and selecting
        // it is needed before buying.
        JobSupport.view(list, "selectIndicator").performClick();
        JobSupport.view(cartScreen, "buyNow").performClick();
        Intent checkout = JobSupport.runUntilStarted(ShopOrderCreateActivity.class);
        // The checkout must know it came from the cart and carry entries that contain the SKU.
        assertTrue(checkout.getBooleanExtra("KEY_B_FROM_CART", false));
        assertTrue(checkout.getStringExtra("KEY_LIST_SHOP_CART_ENTRIES"), checkout.getStringExtra("KEY_LIST_SHOP_CART_ENTRIES").contains("1111"));
    }
}
