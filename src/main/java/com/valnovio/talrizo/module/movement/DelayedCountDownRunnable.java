/*
 * Calls the owner's countDownStart with the session time captured by the DelayedCountDownStarter
 * that scheduled this runnable.
 */
package com.valnovio.talrizo.module.movement;

class DelayedCountDownRunnable implements Runnable {
    private final DelayedCountDownStarter outer;
    DelayedCountDownRunnable(DelayedCountDownStarter outer) { this.outer = outer; }
    @Override
    public void run() {
        outer.owner.countDownStart(outer.time);
    }
}
