/*
 * After the spoken duration, plays the SECOND clip and then completes the item chain. If the
 * number clip failed, it completes at once without SECOND.
 */
package com.valnovio.talrizo.module.movement;

import com.valnovio.talrizo.util.AudioUtil;

class HoldSecondAudioCallback implements AudioUtil.FinishCallback {
    final HoldAudioCallback outer;
    HoldSecondAudioCallback(HoldAudioCallback outer) { this.outer = outer; }
    @Override
    public void finish(boolean success) {
        // The session check keeps a chain that has been replaced from playing more audio or
        // running onDone.
        if (!outer.outer.chain.owner.checkSession(outer.outer.chain.time)) return;
        if (success) {
            AudioUtil.AudioClip audioClip2 = AudioUtil.AudioClip.SECOND;
            StructedPlanDetailActivity.playAudio(outer.outer.chain.owner.getContext(), audioClip2, 0, new HoldSecondDoneCallback(this));
        } else {
            outer.outer.chain.onDone.run();
        }
    }
}
