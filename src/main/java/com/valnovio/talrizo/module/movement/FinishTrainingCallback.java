/*
 * Handles the finish-training response. It swaps the loading indicator and asks the owner for a
 * rate check, handing the response to RateCheckCallback.
 */
package com.valnovio.talrizo.module.movement;

import com.talrizo.core.bean.response.FinishTrainingResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class FinishTrainingCallback implements ActionTask.ResultCallback<FinishTrainingResponseBean> {
    final FinishTrainingAction ctx;
    /**
     * These are the same count and seconds that were sent in the finish request, kept so the next
     * page receives the reported values.
     */
    final int repeatCount;
    final int seconds;

    FinishTrainingCallback(FinishTrainingAction ctx, int repeatCount, int seconds) {
        this.ctx = ctx;
        this.repeatCount = repeatCount;
        this.seconds = seconds;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FinishTrainingResponseBean finishResponse) {
        // The loading indicator for the finish request is closed and a new one covers the rate
        // check. The response is passed on even if it failed, because RateCheckCallback tests its
        // success itself.
        ctx.owner.dismissLoading();
        ctx.owner.showDefaultLoading();
        ctx.owner.checkRate(new RateCheckCallback(this, finishResponse));
    }
}
