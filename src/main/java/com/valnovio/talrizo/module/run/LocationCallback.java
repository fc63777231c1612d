/*
 * Receives location and route updates and turns each into Runnable tasks queued through
 * MainThreadUtil.post, so those tasks, not this callback, change RunMapActivity's views and map.
 * Route figures are formatted into strings here before posting. lastMode is state shared with
 * LocationUpdateTask, which reads and writes it.
 */
package com.valnovio.talrizo.module.run;

import com.amap.api.location.AMapLocation;
import com.talrizo.core.bean.RouteBean;
import com.talrizo.core.business.location.LocationBusinessManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;

import java.text.DecimalFormat;

class LocationCallback implements RunRouteListener {

    final RunMapActivity activity;
    int lastMode;

    LocationCallback(RunMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationUpdate(AMapLocation location, boolean follow, int mode) {
        // The mode is stored first, and the mode task is queued ahead of the location task.
        LocationBusinessManager.getInstance().setLocationState(mode);
        MainThreadUtil.post(new ApplyModeTask(this, mode));
        MainThreadUtil.post(new LocationUpdateTask(this, location, mode, follow));
    }

    @Override
    public void onRouteUpdate(final RouteBean msgData, final int mode, final boolean dataUpdateMode) {
        long time = msgData.getTime();
        // Elapsed seconds are split into zero-padded h:m:s; for example 3725 gives 1, 2 and 5,
        // shown as "01:02:05".
        int hours = (int) (time / 3600);
        int minutes = (int) (time % 3600 / 60);
        int seconds = (int) (time % 60);
        String timeText = (hours > 9 ? "" + hours : "0" + hours) + ":" + (minutes > 9 ? "" + minutes : "0" + minutes) + ":"
                + (seconds > 9 ? "" + seconds : "0" + seconds);
        String distance = FormatUtil.formatDistance(msgData.getDistance());
        String title = RunService.getInstance().getSpeedSpk();
        String kcal = "" + msgData.getKcal();
        float percent = RunService.getInstance().getProgressPercent();
        // The pattern 0.# keeps at most one decimal and drops a trailing zero: 42.0 shows as "42%"
        // and 42.36 as "42.4%".
        DecimalFormat df = new DecimalFormat("0.#");
        String percentStr = df.format(percent) + "%";

        MainThreadUtil.post(new UpdateTextTask(this, mode, title, timeText, distance, kcal, percentStr));
        MainThreadUtil.post(new ToggleFollowTask(this));
        // The flag is cleared before the toast, so it shows once, and only with mode 0 while the
        // run state is 1.
        if (activity.showGpsTip && mode == 0 && RunService.getInstance().getRunState() == 1) {
            activity.showGpsTip = false;
            activity.getContext();
            ViewUtil.showToast(activity, "GPS努力搜索中, 请移步至空旷地带...");
        }

    }

}
