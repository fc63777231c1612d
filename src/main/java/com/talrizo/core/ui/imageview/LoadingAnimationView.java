/*
 * Each constructor shows R.drawable.loading with view bounds fitted to it; attaching to and
 * detaching from a window call startAnimation and stopAnimation, which callers may also use
 * directly.
 */
package com.talrizo.core.ui.imageview;

import com.talrizo.core.R;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;


/**
 * Shows R.drawable.loading and runs it while attached to a window. start and stop do nothing
 * unless the drawable is an AnimationDrawable.
 */
public class LoadingAnimationView extends ImageView {
    public LoadingAnimationView(Context context) {
        super(context);

        init();
    }

    public LoadingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LoadingAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        // Lets the view resize to keep the drawable's aspect ratio.
        setAdjustViewBounds(true);
        setImageResource(R.drawable.loading);
    }

    public void startAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    public void stopAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach keeps the animation from scheduling frames for a view that is no
        // longer shown.
        stopAnimation();
    }
}
