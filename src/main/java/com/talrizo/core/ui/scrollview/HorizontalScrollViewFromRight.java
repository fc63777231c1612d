/*
 * Starts the horizontal scroll at the right end of its first child, and does so only once. On the
 * first layout pass where both the child and this view have a measured width above zero, it
 * scrolls by the difference between them. For example, a 1000px child in a 400px view is scrolled
 * to x = 600, so the child's right edge shows.
 */
package com.talrizo.core.ui.scrollview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.RequiresApi;

public class HorizontalScrollViewFromRight extends HorizontalScrollView {

    public HorizontalScrollViewFromRight(Context context) {
        super(context);
    }

    public HorizontalScrollViewFromRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewFromRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HorizontalScrollViewFromRight(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Stays false through layouts where the child is missing or either width is still zero. Once
     * set, later layouts leave the user's scroll position alone.
     */
    boolean initialScrollDone;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        View view = null;
        if (getChildCount() > 0) {
            view = getChildAt(0);
        }

        if (!initialScrollDone && view != null && view.getMeasuredWidth() > 0 && this.getMeasuredWidth() > 0) {
            this.scrollTo(view.getMeasuredWidth() - this.getMeasuredWidth(), 0);
            initialScrollDone = true;
        }
    }

}
