package com.valnovio.talrizo.module.billing.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.Intent;

import stubserver.LocalServer;

/** Buying membership, a program or a plan (J43): VIP page -> pay way -> Alipay; the server's word decides membership. */
@RunWith(RobolectricTestRunner.class)
public class VipPayActivityTest {

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
        // at home (HomeActivity2 runs initAfterHome): the start-up queries fill the program categories the VIP page lists
        FlowUtil.initAfterHome(JobSupport.context());
        JobSupport.runUntil("program categories", () -> ProgramManager.getInstance().getSortedCachedEssenceProgramIds() != null);
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    /** Opens the VIP page from the menus, picks the shown product and taps pay, then Alipay on the pay-way screen. */
    private PayWayActivity payWithAlipay() {
        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        FlowUtil.startVipPay(menus, null, 0);
        VipPayActivity vip = JobSupport.openStarted(VipPayActivity.class);
        JobSupport.runUntil("member product shown", () -> JobSupport.viewWithText(vip, "Membership, 1 month") != null);
        JobSupport.view(vip, "payButton").performClick();
        PayWayActivity payWay = JobSupport.openStarted(PayWayActivity.class);
        textViews(payWay.findViewById(android.R.id.content)).get(0).performClick(); // onAlipayClicked
        JobSupport.runUntil("order made", () -> payWay.orderId != null || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        org.junit.Assert.assertNotNull("order refused: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), payWay.orderId);
        return payWay;
    }

    private static java.util.List<TextView> textViews(View v) {
        java.util.List<TextView> out = new java.util.ArrayList<>();
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(textViews(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void anOrderIsMadeOnTheServerAndAnUnpaidAnswerLeavesTheUserNoMember() throws Exception {
        PayWayActivity payWay = payWithAlipay();
        JobSupport.runUntil("Alipay answered", () -> !payWay.isFinishing() && JobSupport.serverAnswer("/ec/queryDeviceOrder?device_order_id=" + payWay.orderId).contains("\"productId\":1001"));
        JSONObject order = new JSONObject(JobSupport.serverAnswer("/ec/queryDeviceOrder?device_order_id=" + payWay.orderId)).getJSONObject("deviceOrder");
        assertEquals(ContextManager.getInstance().getCurrentUser().getId(), order.getLong("userId"));
        assertEquals(0, order.getInt("status"));
        JobSupport.idle();
        assertFalse(payWay.isFinishing());
        assertFalse(ContextManager.getInstance().isVip());
    }

    @Test
    public void aPaidAnswerFromAlipayMakesAMemberOnlyWhenTheServerSaysSo() {
        final int[] vipChecks = {0};
        NotificationCenter.NotificationListener counter = (name, obj) -> vipChecks[0]++;
        NotificationCenter.getInstance().addListener(counter, "NOTIFICATION_USER_VIP_UPDATE");
        PayTask.answerNext("9000");
        PayWayActivity payWay = payWithAlipay();
        int before = vipChecks[0];
        // paid in the app's eyes; it asks the server, which has no payment: no member
        JobSupport.runUntil("membership checked after paying", () -> vipChecks[0] > before
                && Shadows.shadowOf(payWay).getResultCode() == Activity.RESULT_OK);
        assertFalse(ContextManager.getInstance().isVip());

        // once the server (the test's hook) holds the membership, the check after a payment makes a member
        LocalServer.setVip(ContextManager.getInstance().getCurrentUser().getId(), true);
        PayTask.answerNext("9000");
        textViews(payWay.findViewById(android.R.id.content)).get(0).performClick();
        JobSupport.runUntil("member", () -> ContextManager.getInstance().isVip());
        NotificationCenter.getInstance().removeListener(counter);
    }

    /** A paid program's preview offers its own product: its pay screen hands that product to the pay ways. */
    @Test
    public void aPaidProgramIsOfferedAsItsOwnProduct() {
        com.valnovio.talrizo.module.program.ProgramPreviewActivity preview = JobSupport.open(com.valnovio.talrizo.module.program.ProgramPreviewActivity.class,
                new Intent(JobSupport.context(), com.valnovio.talrizo.module.program.ProgramPreviewActivity.class).putExtra("KEY_I_PROGRAM_ID", 3));
        JobSupport.runUntil("the program to buy", () -> JobSupport.view(preview, "feeJoinButton").getVisibility() == View.VISIBLE);
        JobSupport.view(preview, "feeJoinButton").performClick();
        ProgramPayActivity pay = JobSupport.openStarted(ProgramPayActivity.class);
        View product = pay.productFragment.getView();
        JobSupport.runUntil("its price", () -> JobSupport.viewWithText(product, "¥30") != null);
        JobSupport.view(product, "payButton").performClick();
        String products = JobSupport.runUntilStarted(PayWayActivity.class).getStringExtra("KEY_O_PRODUCTS");
        org.junit.Assert.assertTrue(products, products.contains("\"id\":1002"));
    }

    /** A members' plan's preview offers the plan as its own product: its pay screen hands that product to the pay ways. */
    @Test
    public void aPaidPlanIsOfferedAsItsOwnProduct() {
        com.valnovio.talrizo.module.syllabus.SyllabusPreviewActivity preview = JobSupport.open(com.valnovio.talrizo.module.syllabus.SyllabusPreviewActivity.class,
                new Intent(JobSupport.context(), com.valnovio.talrizo.module.syllabus.SyllabusPreviewActivity.class).putExtra("KEY_I_TEMPLATE_ID", 502));
        JobSupport.runUntil("the plan to buy", () -> JobSupport.view(preview, "vipContainer").isShown());
        JobSupport.view(preview, "vipContainer").performClick(); // onJoinClicked
        SyllabusPayActivity pay = JobSupport.openStarted(SyllabusPayActivity.class);
        View product = pay.productFragment.getView();
        JobSupport.runUntil("its price", () -> JobSupport.viewWithText(product, "¥40") != null);
        JobSupport.view(product, "payButton").performClick();
        String products = JobSupport.runUntilStarted(PayWayActivity.class).getStringExtra("KEY_O_PRODUCTS");
        org.junit.Assert.assertTrue(products, products.contains("\"id\":1003"));
    }

    /** On a Mi build the Mi pay screen logs in with Mi, binds it, orders, and the Mi pay's unpaid answer closes it. */
    @Test
    public void miPayBindsOrdersAndEndsUnpaid() throws Exception {
        // the products as FlowUtil.startProductPurchase hands them over: the server's membership product
        Intent it = new Intent(JobSupport.context(), MiPayActivity.class).putExtra("KEY_O_PRODUCTS",
                new JSONObject(JobSupport.serverAnswer("/ec/getProductByIds?id=1001")).getJSONArray("products").toString());
        MiPayActivity mi = JobSupport.open(MiPayActivity.class, it);
        com.xiaomi.gamecenter.sdk.MiCommplatform.getInstance().completeLogin(new com.xiaomi.gamecenter.sdk.entry.MiAccountInfo("mi-7", "session", "Mi", null));
        JobSupport.runUntil("closed unpaid", () -> mi.isFinishing());
        org.junit.Assert.assertNotNull("no order made", mi.orderId);
        JSONObject order = new JSONObject(JobSupport.serverAnswer("/ec/queryDeviceOrder?device_order_id=" + mi.orderId)).getJSONObject("deviceOrder");
        assertEquals(0, order.getInt("status"));
        assertEquals("mi-7", ContextManager.getInstance().getCurrentUser().getMiUid());
        assertFalse(ContextManager.getInstance().isVip());
    }
}
