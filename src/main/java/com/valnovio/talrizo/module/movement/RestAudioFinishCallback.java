/*
 * After the REST_FINISH clip, posts a RestPlayerStopRunnable with a 300 ms delay to end the
 * preview, provided the rest session is still current.
 */
package com.valnovio.talrizo.module.movement;

import com.valnovio.talrizo.util.AudioUtil;

class RestAudioFinishCallback implements AudioUtil.FinishCallback {
    final RestAudioRunnable outer;
    RestAudioFinishCallback(RestAudioRunnable outer) { this.outer = outer; }
    @Override
    public void finish(boolean success) {
        if (!outer.outer.owner.checkSession(outer.outer.session)) return;
        com.talrizo.core.thread.MainThreadUtil.post(new RestPlayerStopRunnable(this), 300);
    }
}
