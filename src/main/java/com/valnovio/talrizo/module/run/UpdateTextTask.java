package com.valnovio.talrizo.module.run;

import android.view.View;

/**
 * Runs on the main thread and pushes one route snapshot into the activity's views. The caller has
 * already formatted every string.
 */
class UpdateTextTask implements Runnable {

    final LocationCallback callback;
    final int mode;
    final String title;
    final String time;
    final String distance;
    final String kcal;
    final String percent;

    UpdateTextTask(LocationCallback callback, int mode, String title, String time, String distance, String kcal, String percent) {
        this.callback = callback;
        this.mode = mode;
        this.title = title;
        this.time = time;
        this.distance = distance;
        this.kcal = kcal;
        this.percent = percent;
    }

    @Override
    public void run() {
        callback.activity.updateLocationState(mode);
        // While the mini panel is visible, only title, time and distance are written. The kcal,
        // target and progress views keep their old text until the full panel is shown and the next
        // update arrives.
        if (callback.activity.miniPanel.getVisibility() == View.VISIBLE) {
            callback.activity.miniTitleText.setText(title);
            callback.activity.miniTimeText.setText(time);
            callback.activity.miniDistanceText.setText(distance);
        } else {
            callback.activity.titleText.setText(title);
            callback.activity.timeText.setText(time);
            callback.activity.distanceText.setText(distance);
            callback.activity.kcalText.setText(kcal);
            // Any targetType other than 3 or 1 falls back to showing distance in km.
            if (callback.activity.targetType == 3) {
                callback.activity.targetValueText.setText(time);
                callback.activity.targetUnitText.setText("Time");
            } else if (callback.activity.targetType == 1) {
                callback.activity.targetValueText.setText(kcal);
                callback.activity.targetUnitText.setText("Kcal");
            } else {
                callback.activity.targetValueText.setText(distance);
                callback.activity.targetUnitText.setText("Km");
            }
            callback.activity.progressText.setText(percent);
        }

    }
}
