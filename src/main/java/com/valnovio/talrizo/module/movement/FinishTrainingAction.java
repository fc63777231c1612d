/*
 * Runs when the final audio clip ends. It reads the burned kcal and trained time from the owner,
 * shows a loading indicator and sends the finish request. FinishTrainingCallback receives the
 * response and carries the reported values forward.
 */
package com.valnovio.talrizo.module.movement;

import android.content.Context;

import com.talrizo.core.business.movement.MovementManager;
import com.valnovio.talrizo.util.AudioUtil;

/** Reports the finished training, then opens the next page. */
class FinishTrainingAction implements AudioUtil.FinishCallback {
    final StructedPlanDetailActivity owner;
    FinishTrainingAction(StructedPlanDetailActivity owner) {
        this.owner = owner;
    }

    @Override
    public void finish(boolean success) {
        Integer repeat = owner.videoController.kcalBurned.intValue();
        // Burned kcal of zero or less is reported as 1.
        final int r = repeat > 0 ? repeat : 1;
        // Trained milliseconds are truncated to whole seconds; for example, 95,800 ms is sent as
        // 95.
        int seconds = (int) (owner.trainedMillis / 1000);
        owner.showDefaultLoading();
        MovementManager movementManager = MovementManager.getInstance();
        Context context = owner.getContext();
        movementManager.finishTrain(context, owner.structuredTrain.getId(), r, seconds, owner.planId, owner.planItemId, new FinishTrainingCallback(this, r, seconds));
    }
}
