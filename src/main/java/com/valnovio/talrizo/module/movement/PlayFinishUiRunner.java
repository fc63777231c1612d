/*
 * On the UI thread, passes the poster's session time to the owner's item play-finish handling.
 */
package com.valnovio.talrizo.module.movement;

class PlayFinishUiRunner implements Runnable {
    private final PlayFinishPoster outer;
    PlayFinishUiRunner(PlayFinishPoster outer) { this.outer = outer; }
    @Override
    public void run() {
        outer.owner.handleItemPlayFinish(outer.time);
    }
}
