/*
 * Links the end of the glint animation to the saying animation by calling back into EntryActivity;
 * the start and repeat callbacks do nothing.
 */
package com.valnovio.talrizo.module.entry;

import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener {
    final EntryActivity activity;

    SplashAnimationListener(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs once the glint finishes, so the two animations play one after the other rather than
        // together.
        this.activity.startSayingAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
