/*
 * Shifts the image vertically as the view moves on screen, for a parallax effect. While attached
 * it listens for scroll changes, and every scroll, layout or new drawable recomputes a
 * translation. The shift grows with the distance between the view's centre and the screen's middle
 * and is scaled by half the difference between its height and its parent's.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.talrizo.core.util.ViewUtil;

public class UpDownParallaxImageView extends LazyLoadingImageView implements ViewTreeObserver.OnScrollChangedListener {

    private int screenHeight;

    private int topBoundary;

    private int bottomBoundary;

    public UpDownParallaxImageView(Context context) {
        super(context);
        init(context);
    }

    public UpDownParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UpDownParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Both margins are 0 dp, so the band spans the full screen height.
     */
    private void init(Context context) {
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        topBoundary = ViewUtil.dipToPx(context, 0.0F);
        bottomBoundary = screenHeight - ViewUtil.dipToPx(context, 0.0F);
    }

    public void updateParallax() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if(drawable instanceof BitmapDrawable) {
            if(((BitmapDrawable) drawable).getBitmap() == null) {
                return;
            }
        }

        if (getParent() == null) {
            setTranslationY(0);
            return;
        }

        // Guards the division below against a zero-height band.
        if (bottomBoundary - topBoundary == 0) {
            setTranslationY(0);
            return;
        }

        int halfHeight = getHeight() >> 1;
        int centerY = getTopInScreen() + halfHeight;

        // Updates only while part of the view overlaps the band; views outside it keep their last
        // translation.
        if (centerY + halfHeight > topBoundary && centerY - halfHeight < bottomBoundary) {
            // Example: screen 2000, view 1200 tall in a 1000 parent, centre at 1500: 500 / 3200 =
            // 0.156, times (200 >> 1) = 100, gives about 15.6 px down.
            float offset = (centerY - (screenHeight >> 1)) / ((float) (bottomBoundary - topBoundary + getHeight()));
            offset *= (getHeight() - ((View) getParent()).getHeight()) >> 1;
            setTranslationY(offset);
        }
    }

    /**
     * Returns the top in window coordinates, which updateParallax compares against bounds derived
     * from screen height.
     */
    public int getTopInScreen() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return location[1];
    }

    @Override
    public void onScrollChanged() {
        updateParallax();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateParallax();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registered on attach and removed on detach, so scroll changes drive updates only while
        // attached.
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateParallax();
    }
}
