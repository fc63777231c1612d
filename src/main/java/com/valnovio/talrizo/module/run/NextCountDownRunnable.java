/*
 * Runs one second after a countdown step and continues the chain with the count lowered by one,
 * keeping the same finish callback.
 */
package com.valnovio.talrizo.module.run;

class NextCountDownRunnable implements Runnable {
    final CountDownRunnable owner;

    NextCountDownRunnable(CountDownRunnable countDownRunnable) {
        this.owner = countDownRunnable;
    }

    @Override
    public void run() {
        owner.controller.startRunAnimationCountDown(owner.count - 1, owner.onFinish);
    }
}
