/*
 * After the HOLD clip, speaks the item's time as a number and continues with
 * HoldSecondAudioCallback. A changed session stops the chain here.
 */
package com.valnovio.talrizo.module.movement;

import com.valnovio.talrizo.util.AudioUtil;

class HoldAudioCallback implements AudioUtil.FinishCallback {
    final MovementPlayItemCallback outer;
    HoldAudioCallback(MovementPlayItemCallback outer) { this.outer = outer; }
    @Override
    public void finish(boolean success) {
        if (!outer.chain.owner.checkSession(outer.chain.time)) return;
        // The item time is cast to int before it is spoken after a 100 ms delay.
        StructedPlanDetailActivity.playAudioNum(outer.chain.owner.getContext(), (int) outer.item.getTime(), 100, new HoldSecondAudioCallback(this));
    }
}
