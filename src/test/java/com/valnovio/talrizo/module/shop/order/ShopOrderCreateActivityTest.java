/*
 * Drives shop checkout and order creation against the local server through JobSupport, then reads
 * each order back from the server to check what it stored. The first test adds a default address
 * and starts the order screen from the menu activity with one cart entry. It waits for the
 * server-priced amounts, commits, and looks the order up by the serial that the detail screen was
 * opened with. The second test skips the screens and calls ShopCacheManager with an address id,
 * then checks that the stored order carries that address. Each test logs in first, and tearDown
 * stops the shared support.
 */
package com.valnovio.talrizo.module.shop.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shop checkout (J45): the amounts shown are the server's (goods, postage, to pay); paying the order goes to the
 * Alipay stand-in, which answers unpaid, and the app opens the order, which the server keeps unpaid and payable ("Created").
 */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderCreateActivityTest {

    /**
     * Runs after each test, pass or fail, so a failed assertion does not leave the session and
     * server running into the next test.
     */
    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void anOrderPaidWithAlipayComesBackUnpaid() throws Exception {
        JobSupport.startLoggedIn();
        // The address is added as the default (default=1), so the checkout screen has one to use
        // without the user picking it.
        JobSupport.serverAnswer("/mall/address/add?name=Wang&mobile=13912345678&province=P&city=C&region=R&detail=D&default=1");
        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        // one jump rope (39, postage 8), bought at once as the item page does
        FlowUtil.startShopOrderCreate(menus, Collections.singletonList(ShopCart.createCartEntry(1121, 1)), false);
        // The order screen is only recorded as started by the call above, so it is opened here
        // from that started intent.
        ShopOrderCreateActivity create = JobSupport.openStarted(ShopOrderCreateActivity.class);
        // Waits on the total rather than the parts: 39 for goods plus 8 postage gives ￥47, and the
        // total shows only once the server has answered.
        JobSupport.runUntil("the amounts shown", () -> "￥47".equals(text(create, "totalFee")));
        assertEquals("￥39", text(create, "origPrice"));
        // The postage row carries a leading plus, so the exact text, sign included, is compared.
        assertEquals("+ ￥8", text(create, "postagePrice"));

        JobSupport.view(create, "commit").performClick();
        // Taking the serial from the detail screen's extra ties the server check to the order this
        // checkout made, after the unpaid answer came back.
        String serial = JobSupport.runUntilStarted(ShopOrderDetailActivity.class).getStringExtra("KEY_S_SERIAL_ID");
        JSONObject order = new JSONObject(JobSupport.serverAnswer("/mall/order/view/get?serial_id=" + serial)).getJSONObject("order");
        // Created with a total of 47 means the order is still payable and charges the same sum the
        // screen showed.
        assertEquals("Created", order.getString("status"));
        assertEquals(47, order.getInt("total"));
    }

    @Test
    public void aSingleItemOrderGoesToTheChosenAddress() throws Exception {
        JobSupport.startLoggedIn();
        String address = new JSONObject(JobSupport.serverAnswer("/mall/address/add?name=Wang&mobile=13912345678&detail=D")).getString("id");
        // An AtomicReference lets the callback hand the serial out of the lambda, and the wait
        // below polls it instead of blocking.
        AtomicReference<String> serial = new AtomicReference<>();
        // The item id 1121 is the same single item the checkout test buys, and the address id is
        // passed as the string the server returned.
        ShopCacheManager.getInstance().requestCreateOrder(JobSupport.context(), 1121, address, (request, response, bean) -> serial.set(bean.getId()));
        JobSupport.runUntil("the order made", () -> serial.get() != null);
        JSONObject order = new JSONObject(JobSupport.serverAnswer("/mall/order/view/get?serial_id=" + serial.get())).getJSONObject("order");
        assertEquals("Wang", order.getJSONObject("address").optString("name"));
    }

    /**
     * Looks a view up by its id name and returns its text; String.valueOf turns a null text into
     * "null" instead of throwing, so a failed comparison shows it.
     */
    private static String text(ShopOrderCreateActivity create, String id) {
        return String.valueOf(((TextView) JobSupport.view(create, id)).getText());
    }
}
