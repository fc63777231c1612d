/*
 * Countdown controller for the start countdown. Each tick from the base controller is posted to
 * the UI thread as a CountDownTickUpdater, which carries the session and the remaining seconds.
 */
package com.valnovio.talrizo.module.movement;

import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.CountDownController;

class CountDownTick extends CountDownController {
    final StructedPlanDetailActivity owner;
    CountDownTick(StructedPlanDetailActivity owner, long seconds, long initDelay, long interval) {
        super(seconds, initDelay, interval);
        this.owner = owner;
    }
    @Override
    public void onCountDown(long session, long total, long seconds) {
        MainThreadUtil.runOnUiThread(new CountDownTickUpdater(this, session, seconds));
    }
}
