/*
 * Ends the endless-hold announcement by running the chain's onDone, whatever the success flag of
 * the clip.
 */
package com.valnovio.talrizo.module.movement;

import com.valnovio.talrizo.util.AudioUtil;

class AudioDoneCallback implements AudioUtil.FinishCallback {
    private final MovementPlayItemCallback outer;
    AudioDoneCallback(MovementPlayItemCallback outer) { this.outer = outer; }
    @Override
    public void finish(boolean success) {
        outer.chain.onDone.run();
    }
}
