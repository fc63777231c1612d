/*
 * A TextView fitted with SpannableLinkMovementMethod that reports a touch as handled only when the
 * movement method set consumeTouch, which happens when the finger went down on a clickable span.
 * Taps elsewhere go to the parent. It also ignores every scroll request and reports that it holds
 * no focus.
 */
package com.talrizo.core.ui.textview.spannable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpannableTextView extends TextView {

    /**
     * Written by SpannableLinkMovementMethod during each touch, and read here as the return value
     * of onTouchEvent.
     */
    boolean consumeTouch = false;

    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SpannableTextView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        this.setMovementMethod(SpannableLinkMovementMethod.getInstance());
    }

    // 只有点中可点击的span时才消费触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler still runs so that the movement method sees every event before
        // consumeTouch is read.
        super.onTouchEvent(event);
        return consumeTouch;
    }

    // 禁止自身滚动
    @Override
    public void computeScroll() {
    }

    @Override
    public void scrollTo(int x, int y) {
    }

    @Override
    public void scrollBy(int x, int y) {
    }





    /**
     * The three focus queries below answer false whatever the real focus state is.
     */
    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    public boolean hasWindowFocus() {
        return false;
    }


}
