/*
 * Handles the server's purchase-check answer for a video's program. It hides the loading
 * indicator, plays when the program is owned, shows a network error on failure, and otherwise
 * starts payment.
 */
package com.valnovio.talrizo.module;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.response.ProgramPurchaseResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;

class VideoPurchaseCallback implements ActionTask.ResultCallback<ProgramPurchaseResponseBean> {
    /**
     * parent.parent is the VideoPlayRunnable that holds the host.
     */
    private final VideoPurchaseCheckRunnable parent;

    VideoPurchaseCallback(VideoPurchaseCheckRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramPurchaseResponseBean responseBean) {
        // Dismissed before branching, to pair with showDefaultLoading in
        // VideoPurchaseCheckRunnable.
        if (parent.parent.host.getActivity() instanceof BaseActivity)
            ((BaseActivity) parent.parent.host.getActivity()).dismissLoading();

        if (ResponseBean.isSuccess(responseBean)) {
            if (ProgramPurchaseResponseBean.isPurchased(responseBean)) {
                parent.runnable.run();
            } else {
                // With no pay context, or one without a plan id, the program is sold directly; a
                // context that carries a plan id opens VIP payment with that context instead.
                if(parent.payContext==null || parent.payContext.getPlanId() == null) {
                    FlowUtil.startProgramPay(parent.parent.host, responseBean, parent.program.getId(), parent.payContext, 180);
                }else{
                    FlowUtil.startVipPay(parent.parent.host, parent.payContext, 180);
                }
            }
        } else {
            ViewUtil.showNetworkError(parent.parent.host.getContext(), responseBean);
        }
    }
}
