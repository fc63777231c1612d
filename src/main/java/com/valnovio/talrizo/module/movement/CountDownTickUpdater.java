/*
 * Updates the countdown display for one tick on the UI thread. It shows the remaining seconds,
 * pulses the text for the last few values and plays a matching audio cue. At zero it plays GO,
 * hides the countdown and reloads the UI. Then, 800 ms later, it starts the current item through
 * CountDownPlayCurrentRunnable.
 */
package com.valnovio.talrizo.module.movement;

import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

import com.valnovio.talrizo.util.AudioUtil;

class CountDownTickUpdater implements Runnable {
    final CountDownTick outer;
    final long session;
    private final long seconds;
    CountDownTickUpdater(CountDownTick outer, long session, long seconds) {
        this.outer = outer;
        this.session = session;
        this.seconds = seconds;
    }
    @Override
    public void run() {
        // A tick from an older session is dropped, so an abandoned countdown cannot change the
        // views or play sound.
        if (!outer.owner.checkSession(session)) return;
        outer.owner.trainViews.countDownTimeText.setText("" + seconds);
        // The text is first enlarged to 1.3. Above 3 it stays at that scale; for 3 down to 0 the
        // animator below restarts it from 1.
        outer.owner.trainViews.countDownTimeText.setScaleX(1.3f);
        outer.owner.trainViews.countDownTimeText.setScaleY(1.3f);
        // For 3, 2, 1 and 0 (and any negative value) the scale goes from 1 through 0.99 up to 1.33
        // over 150 ms with deceleration.
        if (seconds <= 3) {
            android.animation.PropertyValuesHolder p1 = android.animation.PropertyValuesHolder.ofFloat("scaleX", 1f, 0.99f, 1.33f);
            android.animation.PropertyValuesHolder p2 = android.animation.PropertyValuesHolder.ofFloat("scaleY", 1f, 0.99f, 1.33f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(outer.owner.trainViews.countDownTimeText, p1, p2);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(150).start();
        }
        // Above 3 a DI beep plays; 3, 2 and 1 get their spoken numbers. A negative value matches
        // no branch and plays nothing.
        if (seconds > 3) {
            StructedPlanDetailActivity.playAudio(outer.owner.getContext(), AudioUtil.AudioClip.DI, 0, null);
        } else if (seconds == 3) {
            StructedPlanDetailActivity.playAudio(outer.owner.getContext(), AudioUtil.AudioClip._3, 0, null);
        } else if (seconds == 2) {
            StructedPlanDetailActivity.playAudio(outer.owner.getContext(), AudioUtil.AudioClip._2, 0, null);
        } else if (seconds == 1) {
            StructedPlanDetailActivity.playAudio(outer.owner.getContext(), AudioUtil.AudioClip._1, 0, null);
        } else if (seconds == 0) {
            StructedPlanDetailActivity.playAudio(outer.owner.getContext(), AudioUtil.AudioClip.GO, 0, null);
            outer.owner.hideCountDownText();
            outer.owner.reloadUiNow();
            com.talrizo.core.thread.MainThreadUtil.runOnUiThread(new CountDownPlayCurrentRunnable(this), 800);
        }
    }
}
