/*
 * Draws a row of page dots inside a horizontal scroll view, one dot per page, with the current one
 * selected. setPageSize grows the row with 6dp dots but never removes any. setCurrentItem then
 * hides dots beyond the page count, marks the selected one and scrolls it into view. Gravity is
 * limited to left, right or center. Neither the view nor its dots take touches.
 */
package com.talrizo.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil;

public class PageIndicator extends LinearLayout {

    private LinearLayout contentLayout;
    private int pageSize;
    private HorizontalScrollView scrollView;
    private int currentIndex;
    int indicatorRes;
    /**
     * Stays null until setGravity accepts a value; init then falls back to center.
     */
    Integer gravity ;
    LinearLayout outerLayout;

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        indicatorRes = R.drawable.page_indicator;
        init(context, attrs);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorRes = R.drawable.page_indicator;
        init(context, attrs);
    }

    public PageIndicator(Context context) {
        super(context);
        indicatorRes = R.drawable.page_indicator;
        init(context, null);
    }

    private void updateItems() {
        int childCount = contentLayout.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View childAt = contentLayout.getChildAt(i);
            // A single page hides every dot, and dots left over from a larger page count are
            // hidden too.
            if(i < pageSize) {
                if(pageSize == 1) {
                    childAt.setVisibility(GONE);
                } else {
                    childAt.setVisibility(VISIBLE);
                    if(i== currentIndex || (currentIndex>=childCount && i == childCount-1)) {
                        childAt.setSelected(true);
                    }
                    else {
                        childAt.setSelected(false);
                    }
                }
            } else {
                childAt.setVisibility(GONE);
            }
        }
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.app);
            indicatorRes = typedArray.getResourceId(R.styleable.app_indicatorResId, R.drawable.page_indicator);
            typedArray.recycle();
        }

        int indicatorGravity;
        if(gravity!=null) {
            indicatorGravity = gravity;
        }else {
            indicatorGravity = Gravity.CENTER;
        }
        outerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.page_indicator, this, false);
        outerLayout.setGravity(indicatorGravity);
        addView(outerLayout);

        contentLayout = (LinearLayout) outerLayout.findViewById(R.id.pageIndicatorContent);
        contentLayout.setGravity(indicatorGravity);

        scrollView = (HorizontalScrollView) outerLayout.findViewById(R.id.pageIndicatorScrollView);
        if(gravity==null) {
            this.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false means neither the indicator nor its dots consume touches, so the parent
        // treats every touch as unhandled.
        return false;
    }

    public void setCurrentItem(final int index) {
        // Stored even when out of range, but then nothing is refreshed; an index at or past the
        // dot count leaves the old selection showing.
        currentIndex = index;
        if(index >= contentLayout.getChildCount()) {
            return;
        }
        updateItems();
        // Posted so the dot has its laid-out left and right before scrolling. Example: with
        // scrollX 0, width 100 and a dot from 120 to 132, the view scrolls to 32 so the dot's
        // right edge is visible.
        post(new Runnable() {
            @Override
            public void run() {
                // A negative index yields a null child; the resulting exception is swallowed and
                // no scroll happens.
                try {
                    View v = contentLayout.getChildAt(index);
                    if(v.getLeft()<scrollView.getScrollX()) {
                        scrollView.smoothScrollTo(v.getLeft(), 0);
                    }
                    if(v.getRight()>scrollView.getScrollX()+scrollView.getWidth()) {
                        scrollView.smoothScrollTo(v.getRight()-scrollView.getWidth(), 0);
                    }
                }catch(Exception ex) {
                }
            }
        });
    }

    @Override
    public void setGravity(int gravity) {
        // Only exact LEFT, RIGHT or CENTER values are kept; anything else, such as START or a
        // combined flag, is redirected to CENTER by a second call. The null checks cover calls
        // made before init builds the layouts, and init then applies the saved field.
        if(gravity==Gravity.LEFT || gravity==Gravity.RIGHT || gravity==Gravity.CENTER) {
            this.gravity = gravity;
            if(outerLayout!=null) {
                outerLayout.setGravity(gravity);
            }
            if(contentLayout!=null) {
                contentLayout.setGravity(gravity);
            }
            super.setGravity(gravity);
        } else {
            setGravity(Gravity.CENTER);
        }
    }

    public void setPageSize(int pageSize) {
        // Does not refresh visibility or selection; newly added dots stay visible until
        // setCurrentItem runs updateItems.
        this.pageSize = pageSize;

        int childCount = contentLayout.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View childAt = contentLayout.getChildAt(i);
            childAt.setBackgroundResource(indicatorRes);
        }
        // Example: 5 pages with 3 dots adds 2; shrinking to 2 keeps all dots and relies on
        // updateItems to hide the rest.
        if (pageSize > childCount) {
            int size = ViewUtil.dipToPx(getContext(), 6);
            int margin = ViewUtil.dipToPx(getContext(), 3);
            while (childCount < pageSize) {
                View child = new View(getContext());
                child.setBackgroundResource(indicatorRes);
                LayoutParams layoutParams = new LayoutParams(size, size);
                layoutParams.setMargins(margin, 0, margin, 0);
                contentLayout.addView(child, layoutParams);
                childCount++;
            }
        }
    }
}
