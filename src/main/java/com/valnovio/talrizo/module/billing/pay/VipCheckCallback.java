/*
 * Receives the result of a VIP check started by PayWayActivity.checkVip and, while VIP is still
 * not valid, posts a VipRecheckTask five seconds later. The retry count travels with the task, so
 * the chain ends when checkVip receives zero.
 */
package com.valnovio.talrizo.module.billing.pay;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class VipCheckCallback implements ActionTask.ResultCallback<ResponseBean> {

    /**
     * The count this round started with; the next round uses one less.
     */
    final int retries;
    final PayWayActivity activity;

    VipCheckCallback(PayWayActivity activity, int retries) {
        this.activity = activity;
        this.retries = retries;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
        // Check again later while the VIP state is not yet valid.
        if (!ContextManager.getInstance().isVipValid()) {
            MainThreadUtil.post(new VipRecheckTask(this), 5000);
        }
    }

}
