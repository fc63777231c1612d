/*
 * Last step of the count announcement: runs the chain's onDone after the TIMES clip, whatever its
 * success flag.
 */
package com.valnovio.talrizo.module.movement;

import com.valnovio.talrizo.util.AudioUtil;

class CountAudioDoneCallback implements AudioUtil.FinishCallback {
    private final CountAudioCallback outer;
    CountAudioDoneCallback(CountAudioCallback outer) { this.outer = outer; }
    @Override
    public void finish(boolean success) {
        outer.outer.chain.onDone.run();
    }
}
