package com.talrizo.core.ui.animation;

import android.animation.Animator;

/**
 * An {@link Animator.AnimatorListener} for the end of an animation only (plain instance: a listener that does nothing).
 */
public class AnimatorEndListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
