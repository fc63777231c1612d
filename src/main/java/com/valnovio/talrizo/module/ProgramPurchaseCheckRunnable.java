/*
 * Asks the server whether a program is purchased, showing a loading indicator while
 * ProgramPurchaseCallback waits for the answer, then plays through the stored runnable or starts
 * payment.
 */
package com.valnovio.talrizo.module;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.business.billing.PaymentManager;

class ProgramPurchaseCheckRunnable implements Runnable {
    final ProgramPlayRunnable parent;
    final ProgramBean        program;
    /**
     * Action run once the purchase is confirmed; ProgramPlayRunnable passes its checkAndPlay.
     */
    final Runnable            runnable;

    ProgramPurchaseCheckRunnable(ProgramPlayRunnable parent, ProgramBean program, Runnable runnable) {
        this.parent = parent;
        this.program = program;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (parent.host.getActivity() instanceof BaseActivity)
            ((BaseActivity) parent.host.getActivity()).showDefaultLoading();
        PaymentManager.getInstance().checkProgramPurchase(parent.host.getContext(), program.getId(), new ProgramPurchaseCallback(this));
    }
}
