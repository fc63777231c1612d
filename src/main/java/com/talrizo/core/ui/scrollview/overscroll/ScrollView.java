package com.talrizo.core.ui.scrollview.overscroll;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ScrollView whose content can be dragged up to 80dp past either end and springs back when let
 * go.
 */
public class ScrollView extends android.widget.ScrollView {

    private int maxOverScrollY;

    public ScrollView(Context context) {
        super(context);
        init();
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maxOverScrollY = (int) (getResources().getDisplayMetrics().density * 80 + 0.5f);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                isTouchEvent ? this.maxOverScrollY : maxOverScrollY, isTouchEvent);
    }
}
