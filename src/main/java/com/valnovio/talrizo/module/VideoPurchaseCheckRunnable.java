/*
 * Asks the server whether the video's program is purchased, showing a loading indicator while
 * VideoPurchaseCallback waits for the answer.
 */
package com.valnovio.talrizo.module;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.data.PayContext;

class VideoPurchaseCheckRunnable implements Runnable {
    final VideoPlayRunnable parent;
    final ProgramBean        program;
    /**
     * Play action run once the purchase is confirmed.
     */
    final Runnable            runnable;
    /**
     * The pay context resolved in VideoPlayRunnable, possibly taken from the host; the callback
     * reads it to pick program or VIP payment.
     */
    final PayContext payContext;

    VideoPurchaseCheckRunnable(VideoPlayRunnable parent, ProgramBean program, Runnable runnable, PayContext payContext) {
        this.parent = parent;
        this.program = program;
        this.runnable = runnable;
        this.payContext = payContext;
    }

    @Override
    public void run() {
        if (parent.host.getActivity() instanceof BaseActivity)
            ((BaseActivity) parent.host.getActivity()).showDefaultLoading();
        PaymentManager.getInstance().checkProgramPurchase(parent.host.getContext(), program.getId(), new VideoPurchaseCallback(this));
    }
}
