/*
 * Ends the rest phase after the REST_FINISH clip. Unless the session changed, it stops and
 * releases the next-item preview, then runs onDone if one was given.
 */
package com.valnovio.talrizo.module.movement;

class RestPlayerStopRunnable implements Runnable {
    private final RestAudioFinishCallback outer;
    RestPlayerStopRunnable(RestAudioFinishCallback outer) { this.outer = outer; }
    @Override
    public void run() {
        if (!outer.outer.outer.owner.checkSession(outer.outer.outer.session)) return;
        outer.outer.outer.owner.restViews.nextVideo.stop();
        outer.outer.outer.owner.restViews.nextVideo.release();
        if (outer.outer.outer.onDone != null) {
            outer.outer.outer.onDone.run();
        }
    }
}
