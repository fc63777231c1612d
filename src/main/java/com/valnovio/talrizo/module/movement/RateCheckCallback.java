/*
 * Picks the next screen after the training is reported and the rate hint arrives: either the
 * training finish page or the square comment editor. In both cases the current activity is then
 * finished. The user training id is taken only from a successful finish response; otherwise null
 * is passed on.
 */
package com.valnovio.talrizo.module.movement;

import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FinishTrainingResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StSquareCommentHintResponseBean;
import com.talrizo.core.business.Callback2;
import com.valnovio.talrizo.module.FlowUtil;

class RateCheckCallback implements Callback2<StSquareCommentHintResponseBean> {
    private final FinishTrainingCallback fc;
    private final FinishTrainingResponseBean finishResponse;

    RateCheckCallback(FinishTrainingCallback fc, FinishTrainingResponseBean finishResponse) {
        this.fc = fc;
        this.finishResponse = finishResponse;
    }

    @Override
    public void callback(StSquareCommentHintResponseBean hint) {
        // Closes the loading indicator opened by FinishTrainingCallback before navigating away.
        fc.ctx.owner.dismissLoading();
        Long userTrainingId = ResponseBean.isSuccess(finishResponse) ? finishResponse.getUserTrainingId() : null;
        // Ask for a rating only when the hint allows it and the training is not an official one.
        if (!ResponseBean.isSuccess(hint) || StSquareCommentHintResponseBean.hasRate(hint) || FeedBean.isOfficalSt(fc.ctx.owner.feed)) {
            // The finish page receives a null argument, the fixed value 2, and the count and
            // seconds reported earlier.
            FlowUtil.startTrainFinish(fc.ctx.owner.getHostInterface(), fc.ctx.owner.structuredTrain, null, userTrainingId, fc.repeatCount, fc.seconds, 2, fc.ctx.owner.planId, fc.ctx.owner.planItemId);
            fc.ctx.owner.getActivity().finish();
        } else {
            // Labels are read from the hint only here, where the hint is already known to be
            // successful.
            FlowUtil.startSquareCommentEdit(fc.ctx.owner.getHostInterface(), fc.ctx.owner.feed, hint.getLabels(), null, userTrainingId, fc.repeatCount, fc.seconds, fc.ctx.owner.planId, fc.ctx.owner.planItemId);
            fc.ctx.owner.getActivity().finish();
        }
    }
}
