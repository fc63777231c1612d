package com.valnovio.talrizo.module.shop.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.shop.order.ShopOrderDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URLEncoder;

import stubserver.LocalServer;

/**
 * After-sales (J48): a signed order's entry is returned with a reason and a photo for a share of its price; the
 * progress lists the request; once the shop approves, the goods are sent back with a courier and tracking number.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopExchangeRefundServiceActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("stub.oss.endpoint");
        JobSupport.stop();
    }

    private static void pickRow(AlertDialog dialog, int position) {
        ListView rows = dialog.getListView();
        rows.performItemClick(rows.getChildAt(position), position, position);
        JobSupport.idle();
    }

    @Test
    public void aReturnIsAskedApprovedAndSentBack() throws Exception {
        JobSupport.startLoggedIn();
        System.setProperty("stub.oss.endpoint", "http://127.0.0.1:18080/img"); // the photo's upload reaches the local server
        long address = new JSONObject(JobSupport.serverAnswer("/mall/address/add?name=Wang&mobile=13912345678&detail=D")).getLong("id");
        String serial = new JSONObject(JobSupport.serverAnswer("/mall/order/cmd/create?address_id=" + address + "&pay_way=Alipay&entry="
                + URLEncoder.encode("[{\"skuId\":1111,\"number\":2}]", "UTF-8"))).getString("id");
        LocalServer.shipOrder(serial);
        JobSupport.serverAnswer("/mall/order/cmd/sign?serial_id=" + serial);

        ShopOrderDetailActivity detail = JobSupport.open(ShopOrderDetailActivity.class,
                new Intent(JobSupport.context(), ShopOrderDetailActivity.class).putExtra("KEY_S_SERIAL_ID", serial));
        View list = JobSupport.laidOut(JobSupport.view(detail, "listView"));
        JobSupport.runUntil("after-sales offered", () -> JobSupport.viewWithText(JobSupport.laidOut(list), "申请售后") != null);
        JobSupport.viewWithText(list, "申请售后").performClick();
        JobSupport.openStarted(ShopExchangeRefundActivity.class).onReturnClicked(null);

        // one of the two mats back, a reason from the picker, a photo from the album
        ShopExchangeRefundDealActivity deal = JobSupport.openStarted(ShopExchangeRefundDealActivity.class);
        assertEquals("￥99.00", String.valueOf(((android.widget.TextView) JobSupport.view(deal, "refundAmound")).getText()));
        JobSupport.view(deal, "reasonPick").performClick();
        ((View) JobSupport.viewWithText(deal, "尺码不符").getParent()).performClick();
        ((ViewGroup) JobSupport.view(deal, "photosContainer")).getChildAt(0).performClick();
        pickRow((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), 1);
        File photo = new File(JobSupport.context().getFilesDir(), "mat.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1});
        Shadows.shadowOf(deal).receiveResult(Shadows.shadowOf(deal).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        JobSupport.view(deal, "confirmButton").performClick();

        ShopExchangeRefundServiceActivity progress = JobSupport.openStarted(ShopExchangeRefundServiceActivity.class);
        View rows = JobSupport.laidOut(JobSupport.view(progress, "listView"));
        JobSupport.runUntil("the return listed", () -> JobSupport.viewWithText(JobSupport.laidOut(rows), "尺码不符") != null);
        org.junit.Assert.assertNotNull("the refund in yuan", JobSupport.viewWithText(rows, "99元"));
        JSONObject service = new JSONObject(JobSupport.serverAnswer("/mall/order/view/get?serial_id=" + serial)).getJSONObject("order")
                .getJSONArray("services").getJSONObject(0);
        assertEquals(1, service.getInt("number"));

        // the shop approves it: the progress offers to send the goods back
        LocalServer.approveService(service.getString("serialId"));
        progress.finish();
        ShopExchangeRefundServiceActivity approved = JobSupport.open(ShopExchangeRefundServiceActivity.class, progress.getIntent());
        JobSupport.runUntil("send-back offered", () -> JobSupport.view(approved, "approved").getVisibility() == View.VISIBLE);
        JobSupport.view(approved, "fillLogistics").performClick();
        ShopServiceSentbackLogisticsActivity sendBack = JobSupport.openStarted(ShopServiceSentbackLogisticsActivity.class);
        JobSupport.view(sendBack, "logistics").performClick();
        pickRow(ShadowAlertDialog.getLatestAlertDialog(), 0);
        ((EditText) JobSupport.view(sendBack, "trackNo")).setText("SF123");
        JobSupport.view(sendBack, "commitButtom").performClick();
        JobSupport.runUntil("sent back on the server", () -> JobSupport.serverAnswer("/mall/order/view/get?serial_id=" + serial)
                .contains("\"status\":\"Sentback\""));
        String held = JobSupport.serverAnswer("/mall/order/view/get?serial_id=" + serial);
        org.junit.Assert.assertTrue(held, held.contains("\"trackingNo\":\"SF123\"") && held.contains("\"reason\":\"尺码不符\""));
    }
}
