/*
 * Starts playing the current item once the countdown reaches zero, unless the countdown's session
 * is no longer current.
 */
package com.valnovio.talrizo.module.movement;

class CountDownPlayCurrentRunnable implements Runnable {
    private final CountDownTickUpdater outer;
    CountDownPlayCurrentRunnable(CountDownTickUpdater outer) { this.outer = outer; }
    @Override
    public void run() {
        if (!outer.outer.owner.checkSession(outer.session)) return;
        outer.outer.owner.playCurrentImpl(outer.session);
    }
}
