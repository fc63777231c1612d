package com.valnovio.talrizo.module.shop.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.talrizo.core.bean.shop.ShopOrder;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.Rows;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import stubserver.LocalServer;

/**
 * Orders and after-sales (J45, J48): an order the server has shipped is listed under the shipped tab; its detail
 * opens its tracking and confirms receipt on the server, after which its entry offers after-sales.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderDetailActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aShippedOrderIsSignedForAndOffersAfterSales() throws Exception {
        JobSupport.startLoggedIn();
        long address = new JSONObject(JobSupport.serverAnswer("/mall/address/add?name=Wang&mobile=13912345678&detail=D")).getLong("id");
        String serial = new JSONObject(JobSupport.serverAnswer("/mall/order/cmd/create?address_id=" + address + "&pay_way=Alipay&entry="
                + URLEncoder.encode("[{\"skuId\":1111,\"number\":1}]", "UTF-8"))).getString("id");
        LocalServer.shipOrder(serial);

        // the order list's shipped tab asks for its statuses
        final List<String> listed = new ArrayList<>();
        ShopCacheManager.getInstance().queryAllOrders(JobSupport.context(), OrderStatusTabs.OrderStatus.Deliever.getValue(), 0, 20, (request, response, bean) -> {
            for (ShopOrder o : bean.getOrders()) listed.add(o.getSerialId());
        });
        JobSupport.runUntil("listed as shipped", () -> listed.contains(serial));

        ShopOrderDetailActivity detail = JobSupport.open(ShopOrderDetailActivity.class,
                new Intent(JobSupport.context(), ShopOrderDetailActivity.class).putExtra("KEY_S_SERIAL_ID", serial));
        JobSupport.runUntil("receipt can be confirmed", () -> JobSupport.view(detail, "recevieBottom").getVisibility() == View.VISIBLE);
        // the shipment's tracking, at the courier's tracking page
        JobSupport.view(detail, "logisticesContainer").performClick();
        String tracking = JobSupport.runUntilStarted(com.valnovio.talrizo.module.webview.WebViewActivity.class).getStringExtra("KEY_S_URL");
        org.junit.Assert.assertTrue(tracking, tracking.endsWith("type=Local Express&postid=LE" + serial));
        JobSupport.view(detail, "receiveConfirm").performClick();
        JobSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        JobSupport.runUntil("signed on the server", () -> JobSupport.serverAnswer("/mall/order/view/get?serial_id=" + serial).contains("\"status\":\"Signed\""));

        View list = JobSupport.laidOut(JobSupport.view(detail, "listView"));
        JobSupport.runUntil("after-sales offered", () -> Rows.rowWithText(list, "申请售后") != null);
    }

    /** An order the app has not fetched yet, opened while the server can't be reached, left and come back to: the screen stays. */
    @Test
    public void anOrderThatFailedToLoadSurvivesComingBack() {
        JobSupport.startLoggedIn();
        LocalServer.stop();
        org.robolectric.android.controller.ActivityController<ShopOrderDetailActivity> screen = org.robolectric.Robolectric.buildActivity(
                ShopOrderDetailActivity.class, new Intent(JobSupport.context(), ShopOrderDetailActivity.class).putExtra("KEY_S_SERIAL_ID", "L90001")).setup();
        JobSupport.runUntil("the load given up", () -> JobSupport.view(screen.get(), "loadingView").getVisibility() == View.GONE);
        screen.pause().stop();
        screen.restart().start().resume();
        JobSupport.idle();
        org.junit.Assert.assertFalse(screen.get().isFinishing());
    }

    /** An unpaid order is paid from its detail; an Alipay answer of paid (the test's own call) shows the amount paid. */
    @Test
    public void anUnpaidOrderIsPaidFromItsDetail() throws Exception {
        JobSupport.startLoggedIn();
        long address = new JSONObject(JobSupport.serverAnswer("/mall/address/add?name=Wang&mobile=13912345678&detail=D")).getLong("id");
        String serial = new JSONObject(JobSupport.serverAnswer("/mall/order/cmd/create?address_id=" + address + "&pay_way=Alipay&entry="
                + URLEncoder.encode("[{\"skuId\":1121,\"number\":1}]", "UTF-8"))).getString("id");
        ShopOrderDetailActivity detail = JobSupport.open(ShopOrderDetailActivity.class,
                new Intent(JobSupport.context(), ShopOrderDetailActivity.class).putExtra("KEY_S_SERIAL_ID", serial));
        JobSupport.runUntil("waiting to be paid", () -> JobSupport.view(detail, "waitPayBottom").isShown());
        JobSupport.view(detail, "buyNow").performClick();
        ShopOrderPayWayActivity payWay = JobSupport.openStarted(ShopOrderPayWayActivity.class);
        com.alipay.sdk.app.PayTask.answerNext("9000");
        JobSupport.view(payWay, "alipay").performClick();
        ShopOrderPaySuccessActivity paid = JobSupport.openStarted(ShopOrderPaySuccessActivity.class);
        JobSupport.runUntil("the amount paid", () -> JobSupport.viewWithText(paid, "已付款成功 ¥47") != null);
    }

    /** The paid page for an order the app has not fetched yet (the second of two) shows the amount once the order is in, and back opens the order. */
    @Test
    public void thePaidPageOfAnOrderNotYetFetchedShowsItsAmount() throws Exception {
        JobSupport.startLoggedIn();
        long address = new JSONObject(JobSupport.serverAnswer("/mall/address/add?name=Wang&mobile=13912345678&detail=D")).getLong("id");
        JobSupport.serverAnswer("/mall/order/cmd/create?address_id=" + address + "&pay_way=Alipay&entry="
                + URLEncoder.encode("[{\"skuId\":1111,\"number\":1}]", "UTF-8"));
        String serial = new JSONObject(JobSupport.serverAnswer("/mall/order/cmd/create?address_id=" + address + "&pay_way=Alipay&entry="
                + URLEncoder.encode("[{\"skuId\":1121,\"number\":1}]", "UTF-8"))).getString("id");
        ShopOrderPaySuccessActivity paid = JobSupport.open(ShopOrderPaySuccessActivity.class,
                new Intent(JobSupport.context(), ShopOrderPaySuccessActivity.class).putExtra("KEY_S_SERIAL_ID", serial));
        JobSupport.runUntil("the amount paid", () -> JobSupport.viewWithText(paid, "已付款成功 ¥47") != null);
        paid.onBackPressed();
        org.junit.Assert.assertEquals(serial, JobSupport.runUntilStarted(ShopOrderDetailActivity.class).getStringExtra("KEY_S_SERIAL_ID"));
    }
}
