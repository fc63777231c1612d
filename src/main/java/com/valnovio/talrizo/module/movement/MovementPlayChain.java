/*
 * Starts announcing the current plan item. When invoked as an audio finish callback, it looks up
 * the item's cached movement and plays that movement's audio after 500 ms. The owner, session time
 * and onDone held here are shared by every later callback in the announcement, which reach them
 * through the chain field.
 */
package com.valnovio.talrizo.module.movement;

import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.business.movement.MovementManager;
import com.valnovio.talrizo.util.AudioUtil;

/** Main play flow for each movement item. */
class MovementPlayChain implements AudioUtil.FinishCallback {
    final StructedPlanDetailActivity owner;
    final long time;
    final Runnable onDone;
    MovementPlayChain(StructedPlanDetailActivity owner, long time, Runnable onDone) {
        this.owner = owner;
        this.time = time;
        this.onDone = onDone;
    }

    @Override
    public void finish(boolean success) {
        // The success flag of the preceding clip is ignored; only the session decides whether the
        // announcement proceeds.
        if (!owner.checkSession(time)) return;
        StructuredTrainingItem item = owner.planModel().getCurrentItem();
        MovementBean movement = MovementManager.getInstance().getCachedMovement(item.getmId());
        StructedPlanDetailActivity.playAudio(owner.getContext(), movement, 500, new MovementPlayItemCallback(this, item, movement));
    }
}
