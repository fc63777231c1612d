/*
 * Runs when the rest controller's countdown ends. If a next item exists, it plays REST_FINISH
 * before continuing. Otherwise it runs onDone directly, skipping both the clip and the preview
 * teardown.
 */
package com.valnovio.talrizo.module.movement;

import com.valnovio.talrizo.util.AudioUtil;

class RestAudioRunnable implements Runnable {
    final RestPhaseRunnable outer;
    RestAudioRunnable(RestPhaseRunnable outer) { this.outer = outer; }
    @Override
    public void run() {
        if (!outer.owner.checkSession(outer.session)) return;
        if (outer.owner.planModel().hasNext()) {
            AudioUtil.AudioClip audioClip = AudioUtil.AudioClip.REST_FINISH;
            StructedPlanDetailActivity.playAudio(outer.owner.getContext(), audioClip, 0, new RestAudioFinishCallback(this));
        } else if (outer.onDone != null) {
            outer.onDone.run();
        }
    }
}
