/*
 * Posts the countdown start to the UI thread after 300 ms. The stored time is carried along
 * through a DelayedCountDownRunnable.
 */
package com.valnovio.talrizo.module.movement;

/** Delayed start of countdown. */
class DelayedCountDownStarter implements Runnable {
    final StructedPlanDetailActivity owner;
    final long time;
    DelayedCountDownStarter(StructedPlanDetailActivity owner, long time) {
        this.owner = owner;
        this.time = time;
    }
    @Override
    public void run() {
        com.talrizo.core.thread.MainThreadUtil.runOnUiThread(new DelayedCountDownRunnable(this), 300);
    }
}
