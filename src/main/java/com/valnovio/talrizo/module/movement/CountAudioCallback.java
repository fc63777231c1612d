/*
 * After the spoken repetition count, plays the TIMES clip and then completes the item chain. If
 * the count clip failed, it completes at once without TIMES.
 */
package com.valnovio.talrizo.module.movement;

import com.valnovio.talrizo.util.AudioUtil;

class CountAudioCallback implements AudioUtil.FinishCallback {
    final MovementPlayItemCallback outer;
    CountAudioCallback(MovementPlayItemCallback outer) { this.outer = outer; }
    @Override
    public void finish(boolean success) {
        // Returns without running onDone if the session changed after the chain started, so a
        // leftover clip cannot advance a newer item.
        if (!outer.chain.owner.checkSession(outer.chain.time)) return;
        if (success) {
            AudioUtil.AudioClip audioClip2 = AudioUtil.AudioClip.TIMES;
            StructedPlanDetailActivity.playAudio(outer.chain.owner.getContext(), audioClip2, 0, new CountAudioDoneCallback(this));
        } else {
            outer.chain.onDone.run();
        }
    }
}
