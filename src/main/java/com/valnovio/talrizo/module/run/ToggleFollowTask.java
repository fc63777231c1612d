package com.valnovio.talrizo.module.run;

class ToggleFollowTask implements Runnable {

    final LocationCallback callback;

    ToggleFollowTask(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (RunService.isRunning() && callback.activity.needCenter) {
            // needCenter stays true until centering succeeds, so each later post retries it.
            callback.activity.needCenter = !callback.activity.centerOnCurrentLocation();
        }
    }
}
