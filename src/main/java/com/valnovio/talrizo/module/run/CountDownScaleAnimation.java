/*
 * Scales a countdown number by writing the scale straight onto the controller's countdown text on
 * each frame.
 */
package com.valnovio.talrizo.module.run;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class CountDownScaleAnimation extends Animation {
    final CountDownRunnable owner;

    CountDownScaleAnimation(CountDownRunnable countDownRunnable) {
        this.owner = countDownRunnable;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        try {
            // The scale dips and then grows. At t=0 the value is about 0.111, giving a scale of
            // about 1.022; t=0.1 gives 1.0; t=1 gives 1.2, which stays on the view until the next
            // step resets it.
            float interpolate = (interpolatedTime - 0.1f) / 0.9f;
            interpolate = Math.abs(interpolate);
            float scale = 1 + 0.2f * interpolate;
            if (owner.controller.startCountDownText != null) {
                owner.controller.startCountDownText.setScaleX(scale);
                owner.controller.startCountDownText.setScaleY(scale);
            }
        } catch (Exception e) {
        }

    }
}
