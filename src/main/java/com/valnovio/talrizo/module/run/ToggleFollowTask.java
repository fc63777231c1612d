/*
 * Recenters the map while RunService is running and auto-follow is on, turning auto-follow off
 * once centering returns true.
 */
package com.valnovio.talrizo.module.run;

class ToggleFollowTask implements Runnable {

    final LocationCallback callback;

    ToggleFollowTask(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (RunService.isRunning() && callback.activity.autoFollow) {
            callback.activity.autoFollow = !callback.activity.centerOnCurrentLocation();
        }
    }
}
