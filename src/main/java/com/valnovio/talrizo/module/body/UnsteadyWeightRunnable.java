/*
 * Shows the live, not yet steady weight reported by the scale in the auto-weight strip with one
 * decimal place, keeping the strip visible.
 */
package com.valnovio.talrizo.module.body;

import android.view.View;

class UnsteadyWeightRunnable implements Runnable {
    final BleCallbackImpl callback;
    final float weight;

    UnsteadyWeightRunnable(BleCallbackImpl callback, float weight) {
        this.callback = callback;
        this.weight = weight;
    }

    @Override
    public void run() {
        callback.activity.autoWeightHolder.progressContainer.setVisibility(View.VISIBLE);
        callback.activity.autoWeightHolder.autoWeightText.setText(String.format("%.1f", Float.valueOf(weight)));
    }
}
