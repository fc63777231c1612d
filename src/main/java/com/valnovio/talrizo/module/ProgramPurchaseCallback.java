/*
 * Handles the server's purchase-check answer for a program. It hides the loading indicator, plays
 * when the program is owned, opens program payment when it is not, and shows a network error when
 * the request failed.
 */
package com.valnovio.talrizo.module;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.response.ProgramPurchaseResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;

class ProgramPurchaseCallback implements ActionTask.ResultCallback<ProgramPurchaseResponseBean> {
    /**
     * Reached through parent.parent to get the host and pay context of the ProgramPlayRunnable
     * that started the check.
     */
    private final ProgramPurchaseCheckRunnable parent;

    ProgramPurchaseCallback(ProgramPurchaseCheckRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramPurchaseResponseBean responseBean) {
        // Dismissed first, on every outcome, to pair with showDefaultLoading in
        // ProgramPurchaseCheckRunnable.
        if (parent.parent.host.getActivity() instanceof BaseActivity)
            ((BaseActivity) parent.parent.host.getActivity()).dismissLoading();

        if (ResponseBean.isSuccess(responseBean)) {
            if (ProgramPurchaseResponseBean.isPurchased(responseBean)) {
                parent.runnable.run();
            } else {
                FlowUtil.startProgramPay(parent.parent.host, responseBean, parent.program.getId(), parent.parent.payContext, 180);
            }
        } else {
            ViewUtil.showNetworkError(parent.parent.host.getContext(), responseBean);
        }
    }
}
