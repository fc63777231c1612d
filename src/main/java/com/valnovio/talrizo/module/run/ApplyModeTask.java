/*
 * Runnable that, when run, passes its stored GPS mode to the activity's updateGpsState.
 */
package com.valnovio.talrizo.module.run;

class ApplyModeTask implements Runnable {

    final LocationCallback callback;
    final int mode;

    ApplyModeTask(LocationCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void run() {
        callback.activity.updateGpsState(mode);
    }
}
