/*
 * When the rest overlay's alpha animation ends, asks the owner to update the video ratio.
 */
package com.valnovio.talrizo.module.movement;

import android.animation.Animator;

import com.talrizo.core.ui.animation.AnimatorEndListener;

class RestAnimationEndListener extends AnimatorEndListener {
    private final RestPhaseRunnable outer;
    RestAnimationEndListener(RestPhaseRunnable outer) { this.outer = outer; }
    @Override
    public void onAnimationEnd(Animator animation) {
        outer.owner.updateVideoRatio();
    }
}
