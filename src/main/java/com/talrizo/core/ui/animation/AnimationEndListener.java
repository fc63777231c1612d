package com.talrizo.core.ui.animation;

import android.view.animation.Animation;

/**
 * An {@link Animation.AnimationListener} for the end of an animation only.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public abstract void onAnimationEnd(Animation animation);

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
