/*
 * Lays out one child at vertical offset offsetY and lets the user drag it between two rest
 * positions: child top at this view's top (offset 0), or child bottom at this view's bottom. Moves
 * are watched in onInterceptTouchEvent until they pass the touch slop, then passed to a
 * GestureDetector whose onScroll changes offsetY and requests layout, and onLayout places the
 * child there. On release, onUp or onFling starts an OverScroller animation toward one end, which
 * computeScroll drives through the same offsetY-and-layout path. Listeners hear offset changes and
 * can opt a gesture out at ACTION_DOWN.
 */
package com.talrizo.core.ui.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

/**
 * 一个只能上下滑动的滑动View
 */
public class SlideUpDownScrollView extends ViewGroup implements
        GestureDetector.OnGestureListener {

    GestureDetector gestureDetector;
    int touchSlop;
    float totalDeltaY;
    float lastTouchY;
    boolean dragging;
    /**
     * Set on each ACTION_DOWN from the detect listener and by requestDisallowInterceptTouchEvent;
     * while true, this view neither intercepts nor handles touches itself.
     */
    boolean interceptDisabled = false;
    // 在移动
    boolean touchDown;
    // 是否已经完成第一次layout
    boolean laidOut;
    /**
     * Drives only the snap animations; its current Y is copied into offsetY in computeScroll.
     */
    OverScroller scroller;

    public SlideUpDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideUpDownScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SlideUpDownScrollView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        gestureDetector = new GestureDetector(getContext(), this);
        scroller = new OverScroller(context);
    }

    /**
     * 滚动到最大位置
     */
    public void scrollToMax() {
        scroller.abortAnimation();
        // Animates from the current offset to 0. The onScrollChanged call below reports the
        // starting offset, because the animation has not moved yet.
        scroller.startScroll(0, offsetY, 0, getMaxOffset() - offsetY);
        ViewCompat.postInvalidateOnAnimation(this);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollToMax();
        }
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(offsetY);
        }
    }

    /**
     * 滚动到最小位置
     */
    public void scrollToMin() {
        scroller.abortAnimation();
        scroller.startScroll(0, offsetY, 0, getMinOffset() - offsetY);
        ViewCompat.postInvalidateOnAnimation(this);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollToMin();
        }
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(offsetY);
        }
    }

    @Override
    public void computeScroll() {
        // Runs on draw passes. While the animation runs, each frame writes offsetY and relays out
        // the child. Once it has finished, every later pass with no finger down reports the offset
        // and settling again, so listeners may get these calls more than once.
        if (scroller.computeScrollOffset()) {
            offsetY = scroller.getCurrY();
            requestLayout();
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (laidOut && !touchDown) {
                if (scrollChangeListener != null) {
                    scrollChangeListener.onScrollChanged(offsetY);
                }
                if (scrollChangeListener != null) {
                    scrollChangeListener.onScrollSettled();
                }
            }
        }
    }

    View contentView;

    ScrollDetectListener scrollDetectListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // This choice lasts for the whole gesture, so a listener can leave a gesture entirely
            // to the children.
            interceptDisabled = scrollDetectListener != null
                    && scrollDetectListener.shouldNotScroll(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取最小偏移量
     */
    int getMinOffset() {
        if (contentView == null) {
            return 0;
        }
        // Gives a negative value when the child is taller than this view. For example, a 1500px
        // child in a 600px view gives -900, so offsetY rests between -900 and 0. A shorter child
        // gives a positive minimum.
        return -(contentView.getHeight() - getHeight());
    }

    /**
     * 获取最大偏移量
     */
    int getMaxOffset() {
        return 0;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Top of the child in this view's coordinates; 0 is the top-aligned rest position and negative
     * values move the child up.
     */
    int offsetY;

    ScrollChangeListener scrollChangeListener;

    @Override
    public boolean onDown(MotionEvent e) {
        touchDown = true;
        scroller.abortAnimation();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        touchDown = false;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Out-of-range offsets come from the halved-resistance overshoot in onScroll and snap back
        // first. Otherwise the fling direction chooses the end. This replaces the snap that onUp
        // started, because onTouchEvent calls onUp before giving ACTION_UP to the detector.
        if (offsetY < getMinOffset()) {
            scrollToMin();
            return true;
        } else if (offsetY > getMaxOffset()) {
            scrollToMax();
            return true;
        } else {
            if (velocityY > 0) {
                // 向下滑动
                scrollToMax();
            } else {
                // 向上滑动
                scrollToMin();
            }
        }
        touchDown = false;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptDisabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                lastTouchY = ev.getY();
                totalDeltaY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float dy = y - lastTouchY;
                totalDeltaY += Math.abs(dy);
                // Totals absolute movement, so jitter up and down also counts. With a slop of 8,
                // moves of +5 then -4 reach 9 and start a drag.
                if (!dragging && totalDeltaY >= touchSlop) {
                    dragging = true;
                    // The real ACTION_DOWN went to a child, so a copy of this move, marked as a
                    // down, gives the detector a start point before the move itself is fed to it.
                    MotionEvent ev2 = MotionEvent.obtain(ev);
                    ev2.setAction(MotionEvent.ACTION_DOWN);
                    gestureDetector.onTouchEvent(ev2);
                }
                lastTouchY = y;
                break;
        }
        if (dragging) {
            gestureDetector.onTouchEvent(ev);
        }
        return dragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (contentView == null) {
            return;
        }
        // Fills the width and keeps the measured height, so the child can reach past either edge.
        contentView.layout(0, offsetY, r - l, offsetY
                + contentView.getMeasuredHeight());
        laidOut = true;
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(offsetY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) {
            return;
        }
        contentView = getChildAt(0);
        // Unbounded height lets the child report its full height, which getMinOffset relies on.
        measureChild(contentView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        int minOffset = getMinOffset();
        int maxOffset = getMaxOffset();
        // GestureDetector gives distanceY as the previous Y minus the current Y, so it is positive
        // when the finger moves up. At a limit, a move further outward counts half. For example,
        // at offset 0 a 20px downward move gives distanceY = -20, halved to -10, so the offset
        // becomes 10.
        if (offsetY <= minOffset && distanceY > 0) {
            // 超出最小偏移量时继续上滑，滑动距离减半
            distanceY = distanceY / 2;
        }
        if (offsetY >= maxOffset && distanceY < 0) {
            distanceY = distanceY / 2;
        }
        int offset = (int) (offsetY - distanceY);
        if (offset != offsetY) {
            offsetY = offset;
            requestLayout();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (interceptDisabled || getChildCount() == 0) {
            return super.onTouchEvent(ev);
        }
        if (contentView == null) {
            contentView = getChildAt(0);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Snaps to an end on release before the detector sees this event. A fling detected
                // on the same ACTION_UP then overrides the target.
                onUp(ev);
                break;
        }
        return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    /**
     * 用户抬起手指时
     */
    public void onUp(MotionEvent ev) {
        // Snaps to the nearer end. With min -900 and max 0 the half is 450, so offset -500 goes to
        // the minimum and -300 returns to 0.
        if (-offsetY > (getMaxOffset() - getMinOffset()) >> 1) {
            scrollToMin();
        } else {
            scrollToMax();
        }
        touchDown = false;

    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Set whatever the argument is. It keeps that value until the next ACTION_DOWN or call sets it again.
        interceptDisabled = disallowIntercept;
        // Since onTouchEvent also checks this flag, a child that disallows interception also turns
        // off this view's own dragging for that gesture.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void setOnScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    public void setOnScrollDetectListener(ScrollDetectListener scrollDetectListener) {
        this.scrollDetectListener = scrollDetectListener;
    }

    /**
     * Offsets passed here are offsetY values: 0 at the top-aligned position and negative when the
     * child is moved up.
     */
    public interface ScrollChangeListener {
        void onScrollToMax();

        void onScrollChanged(int offset);

        void onScrollToMin();

        /**
         * 滚动静止了
         */
        void onScrollSettled();

    }

    /**
     * Returning true for an ACTION_DOWN leaves that whole gesture to the children.
     */
    public interface ScrollDetectListener {
        boolean shouldNotScroll(SlideUpDownScrollView scrollView, MotionEvent ev);
    }
}
