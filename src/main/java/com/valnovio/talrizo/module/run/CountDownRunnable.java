/*
 * Shows one step of the start-of-run countdown. It puts the number on the controller's countdown
 * text, pops it with a short scale animation and plays the spoken number. One second later it
 * hands off to NextCountDownRunnable, which asks the controller for the next lower number.
 */
package com.valnovio.talrizo.module.run;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.util.VoicePlayer;

class CountDownRunnable implements Runnable {
    final RunMapActivityStartAnimationController controller;
    final int count;
    final Runnable onFinish;

    CountDownRunnable(RunMapActivityStartAnimationController controller, int count, Runnable onFinish) {
        this.controller = controller;
        this.count = count;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        // Scale and pivot are reset on each step, so text enlarged by the previous step starts at
        // normal size and grows about its centre (half width, half height).
        controller.startCountDownText.setScaleX(1);
        controller.startCountDownText.setScaleY(1);
        controller.startCountDownText.setPivotX(controller.startCountDownText.getWidth() >> 1);
        controller.startCountDownText.setPivotY(controller.startCountDownText.getHeight() >> 1);
        controller.startCountDownText.setVisibility(View.VISIBLE);
        controller.startCountDownText.setText("" + count);

        Animation animation = new CountDownScaleAnimation(this);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(150);
        controller.startCountDownText.startAnimation(animation);

        VoicePlayer.playCountDown(controller.getContext(), "" + count);

        MainThreadUtil.post(new NextCountDownRunnable(this), 1000);
    }

}
