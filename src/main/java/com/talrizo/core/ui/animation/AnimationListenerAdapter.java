package com.talrizo.core.ui.animation;

import android.view.animation.Animation;

/**
 * An {@link Animation.AnimationListener} that does nothing: override the callbacks wanted.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
