/*
 * Last step of the hold announcement: runs the chain's onDone after the SECOND clip, whatever its
 * success flag.
 */
package com.valnovio.talrizo.module.movement;

import com.valnovio.talrizo.util.AudioUtil;

class HoldSecondDoneCallback implements AudioUtil.FinishCallback {
    private final HoldSecondAudioCallback outer;
    HoldSecondDoneCallback(HoldSecondAudioCallback outer) { this.outer = outer; }
    @Override
    public void finish(boolean success) {
        outer.outer.outer.chain.onDone.run();
    }
}
