/*
 * Shows one route update on RunMapActivity. It refreshes the GPS state, then writes the prepared
 * strings either into the map overlay texts or into the full stats panel, depending on whether
 * mapLayout is visible.
 */
package com.valnovio.talrizo.module.run;

import android.view.View;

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
        callback.activity.updateGpsState(mode);
        // The map branch sets only speed, time and distance, while kcal and percent go only to the
        // full panel.
        if (callback.activity.mapLayout.getVisibility() == View.VISIBLE) {
            callback.activity.mapSpeedText.setText(title);
            callback.activity.mapTimeText.setText(time);
            callback.activity.mapDistanceText.setText(distance);
        } else {
            callback.activity.speedText.setText(title);
            callback.activity.timeText.setText(time);
            callback.activity.distanceText.setText(distance);
            callback.activity.kcalText.setText(kcal);
            // The large target figure repeats the stat that matches runMode: 3 shows time, 1 shows
            // kcal, and any other mode, including 2, shows distance.
            if (callback.activity.runMode == 3) {
                callback.activity.targetTitleText.setText(time);
                callback.activity.unitText.setText("Time");
            } else if (callback.activity.runMode == 1) {
                callback.activity.targetTitleText.setText(kcal);
                callback.activity.unitText.setText("Kcal");
            } else {
                callback.activity.targetTitleText.setText(distance);
                callback.activity.unitText.setText("Km");
            }
            callback.activity.percentText.setText(percent);
        }

    }
}
