/*
 * Shows the membership purchase screen and sends users into the shared purchase flow. init sets
 * the pay source to 1 unless a caller already chose one, and titles the screen "renew" or "open
 * membership" by the current VIP status. onStart logs an enter event and records its time; onStop
 * logs a leave event with the elapsed seconds. A successful purchase result on request code 180
 * finishes the screen with RESULT_OK for a waiting caller.
 */
package com.valnovio.talrizo.module.billing.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bean.EventLoggingBean;
import com.talrizo.core.bean.ProductBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.Arrays;
import java.util.Date;

@BindLayout(R.layout.vip_pay)
public class VipPayActivity extends BaseActivityPh implements VipPayFragment.OnVipPayListener {

    /**
     * Written in onStart and read in onStop. The lifecycle calls onStart before onStop, so it is
     * set by the time it is read.
     */
    private Date enterTime;

    private void logEnterEvent(){
        enterTime = new Date();
        EventLoggingBean eventLoggingBean = new EventLoggingBean();
        eventLoggingBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        eventLoggingBean.setTime(enterTime);
        eventLoggingBean.setEvent("enterMemberPayHome");
        EventLogger.logFT(eventLoggingBean);
    }

    private void logLeaveEvent(){
        Date leaveTime = new Date();
        // Whole seconds by integer division: 90,500 ms elapsed gives 90.
        Long duration = (leaveTime.getTime()-enterTime.getTime())/1000;
        EventLoggingBean eventLoggingBean = new EventLoggingBean();
        eventLoggingBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        eventLoggingBean.setDuration(duration);
        eventLoggingBean.setTime(leaveTime);
        eventLoggingBean.setEvent("leaveMemberPayHome");
        EventLogger.logFT(eventLoggingBean);
    }

    @Override
    protected void init(final Bundle savedInstanceState) {

        // Zero means no source yet, so a source type set by the caller is kept.
        if (getPayContext().getFromType() == 0) {
            getPayContext().setFromType(1);
        }

        this.getNavBar().setTitle(ContextManager.getInstance().isVip() ? "续费会员" : "开通会员");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (180 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (getCallingActivity() != null) {
                    try {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onVipPay(final ProductBean productBean) {
        // Same request code 180 that onActivityResult checks.
        FlowUtil.startProductPurchase(getHostInterface(), Arrays.asList(productBean), getPayContext(), 180);
    }





    /**
     * Nothing here depends on model notifications, so there is nothing to refresh.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start, including a return from the purchase flow, resets the enter time, so each
        // leave event measures only the latest visible span.
        this.logEnterEvent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.logLeaveEvent();
    }
}
