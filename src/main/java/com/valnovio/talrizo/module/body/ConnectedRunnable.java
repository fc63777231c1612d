package com.valnovio.talrizo.module.body;

import android.animation.ObjectAnimator;
import android.view.View;

import com.valnovio.talrizo.app.FontManager;

/**
 * Shows the reading view with a "00.0" placeholder and a spinner turning once every 300 ms until
 * stopped externally.
 */
class ConnectedRunnable implements Runnable {
    final BleCallbackImpl callback;

    ConnectedRunnable(BleCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.autoWeightHolder.progressContainer.setVisibility(View.VISIBLE);
        callback.activity.autoWeightHolder.autoWeightText.setText("00.0");
        callback.activity.autoWeightHolder.autoWeightText.setTypeface(FontManager.getInstance().getPaktExtraBolod(callback.activity.getContext()));
        callback.activity.autoWeightHolder.weightUnitText.setTypeface(FontManager.getInstance().getPaktExtraBolod(callback.activity.getContext()));

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(callback.activity.autoWeightHolder.progressView, "rotation", 359.9f);
        // A new connect makes a new runnable, so the spinner an earlier connect started on the same
        // view is cancelled when this one starts.
        anim1.setAutoCancel(true);
        anim1.setDuration(300);
        anim1.setRepeatCount(ObjectAnimator.INFINITE);
        anim1.setRepeatMode(ObjectAnimator.RESTART);
        anim1.start();
    }
}
