/*
 * Animation that sets a view's layout width each frame to a fraction of its parent's width, so the
 * view expands across its parent.
 */
package com.valnovio.talrizo.module.entry;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class SayingWidthAnimation extends Animation {
    final EntryActivity activity;
    final View view;

    SayingWidthAnimation(EntryActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    // grows the view's width from 0 to its parent's width
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With a 720-pixel parent at interpolated time 0.5, width becomes (int)(720 * 0.5) = 360;
        // the cast drops any fraction.
        this.view.getLayoutParams().width = (int) (((float) ((ViewGroup) this.view.getParent()).getWidth()) * interpolatedTime);
        // Changing the LayoutParams width has no visible effect until a new layout pass is
        // requested.
        this.view.requestLayout();
    }
}
