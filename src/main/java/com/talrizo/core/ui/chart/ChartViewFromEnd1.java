/*
 * A horizontally scrolling line chart that keeps one data index at the view's horizontal center.
 * Index 0 sits there at scroll offset 0, and higher indices are reached by scrolling toward
 * negative offsets. onDraw walks an item-width grid across the view, reads points from the
 * ChartDataAdapter and strokes cubic segments between neighbours. It then draws circles, bottom
 * labels and either a description or the inflated indicator view. A GestureDetector feeds onScroll
 * and onFling, which keep the offset inside [-(count-1)*itemWidth, 0]. When motion ends,
 * snapToCenter uses the currentIndex and currentX recorded by onDraw to settle on the nearest
 * item, and listeners hear of changes through posted runnables.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil;

import java.util.LinkedList;
import java.util.List;

public class ChartViewFromEnd1 extends View implements GestureDetector.OnGestureListener {
    /**
     * Both callbacks run from the posted notifier runnables, so they fire after the frame that
     * changed the index, not inside onDraw.
     */
    public static interface OnChartScrollListener {
        void onChartScrollPositionChange(int index);

        void onChartScrollStop(int index);
    }

    /**
     * The init callback runs from setTextIndicatorListener; the update callback runs whenever the
     * centered point is drawn, and returning true makes the view re-measure the indicator so
     * changed text gets new bounds.
     */
    public static interface TextIndicatorListener {
        void onChartViewTextIndicatorInit(ChartViewFromEnd1 view, TextView valueView, TextView unitView);

        boolean onChartViewTextIndicatorUpdate(ChartViewFromEnd1 view, TextView valueView, TextView unitView, ChartPoint point, int index);
    }

    /**
     * Yields 100 random points only inside the layout editor and zero items at runtime, so nothing
     * is drawn until setAdapter supplies data.
     */
    ChartDataAdapter adapter = new ChartDataAdapter() {
        @Override
        public int getItemCount() {
            return ChartViewFromEnd1.this.isInEditMode() ? 100 : 0;
        }

        @Override
        public ChartPoint getPointAtIndex(int index) {
            ChartPoint point = new ChartPoint();
            point.primaryValue = (float) (Math.random() * 5 + 120);
            point.value = (float) (Math.random() * 1 + 30);
            point.label = "" + index;
            return point;
        }
    };

    Path path = new Path();
    Paint p = new Paint();
    int itemWidth;
    int itemMinHeight;
    Paint textPaint = new Paint();
    int highlightColor = 0xFF9C9DA1;
    int dimColor = 0xFF333333;
    Drawable backgroundDrawable;

    int viewWidth;
    int viewHeight;
    int itemCount;

    /**
     * onDraw sets these to the index and content-space x of the column within half an item of the
     * center; snapToCenter scrolls so currentX lands on the center.
     */
    int currentIndex;
    float currentX;

    Scroller scroller;
    Drawable circleDrawable;
    int pointRadius;
    /**
     * Radius factor for the centered circle; getItemYInView also reserves headroom for it at the
     * top.
     */
    float circleScale = 1.5f;

    /**
     * Height of the label band at the bottom of the view; init replaces the default with 30dp.
     */
    int textHeight = 40;
    int textGapExtra = 0;

    OnChartScrollListener scrollListener;
    TextIndicatorListener textIndicatorListener;
    View indicatorView;

    /**
     * True from onDown until a fling, tap or release; while set, computeScroll does not snap and
     * the stop notifier stays silent.
     */
    boolean userDragging = false;
    /**
     * Stays false until onDraw completes, so snapToCenter never acts on an unset or stale
     * currentX.
     */
    boolean drawn = false;
    /**
     * Rebuilt on every onDraw; onSingleTapUp hit-tests taps against these points.
     */
    List<ChartPoint> visiblePoints = new LinkedList<ChartPoint>();

    /**
     * Reads currentIndex when it runs, not when posted; exceptions thrown by the listener are
     * swallowed.
     */
    final Runnable scrollPositionNotifier = new Runnable() {
        @Override
        public void run() {
            try {
                int index = getCurrentIndex();
                if (index >= 0 && index < itemCount) {
                    if (scrollListener != null) scrollListener.onChartScrollPositionChange(index);
                }
            } catch (Exception e) {

            }
        }
    };

    final Runnable scrollStopNotifier = new Runnable() {
        @Override
        public void run() {
            // A drag that began after the post suppresses the stop event.
            if (userDragging) return;
            int index = getCurrentIndex();
            if (index >= 0 && index < itemCount) {
                try {
                    if (scrollListener != null) scrollListener.onChartScrollStop(index);
                } catch (Exception e) {
                }
            }
        }
    };

    GestureDetector gestureDetector;

    public ChartViewFromEnd1(Context context) {
        super(context);
        init(context, null);
    }

    public ChartViewFromEnd1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChartViewFromEnd1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * targetX is the content x at the view center. Example: width 500, scrollX -30 and currentX
     * 250 give targetX 220 and deltaX 30, a one-second scroll ending at scrollX 0. The stop
     * notifier is posted either way, with any pending copy removed first when a scroll starts.
     */
    private void snapToCenter() {
        if (!drawn) return;

        int targetX = getScrollX() + (getWidth() >> 1);

        int deltaX = (int) (currentX - targetX);
        if (deltaX != 0) {
            scroller.startScroll(getScrollX(), 0, deltaX, 0, 1000);
            ViewCompat.postInvalidateOnAnimation(this);
            removeCallbacks(scrollStopNotifier);
        }

        post(scrollStopNotifier);
    }

    /**
     * Splits the text on newlines and stacks the lines in the bottom textHeight band with n+1
     * equal gaps; the last line's descent sits one gap above the view bottom. Example: textHeight
     * 90, textGapExtra 0, line height 20 and 2 lines give gap (90-40)/3 ≈ 16.7.
     */
    private void drawDesc(Canvas canvas, String desc, float x) {
        if (desc == null) return;
        String[] descs = desc.split("\n");
        if (descs == null || descs.length <= 0) return;

        float hight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        float gap = (textHeight - textGapExtra - hight * descs.length) / (descs.length + 1);

        for (int i = 0; i < descs.length; i++) {
            canvas.drawText(descs[i], x, viewHeight - (descs.length - i) * gap - hight * (descs.length - 1 - i) - textPaint.getFontMetrics().descent, textPaint);
        }
    }

    /**
     * For the current index with a listener, the indicator is centered on x with its bottom
     * 2*pointRadius*circleScale above y, clearing the enlarged circle. Otherwise the point's
     * description is stacked with drawDesc's spacing but ending above y; a current index without a
     * listener also takes this branch.
     */
    private void drawTextIndicator(Canvas canvas, ChartPoint point, int index, float x, float y) {
        if (index == currentIndex && textIndicatorListener != null) {
            if (textIndicatorListener.onChartViewTextIndicatorUpdate(ChartViewFromEnd1.this, (TextView) indicatorView.findViewById(R.id.text), (TextView) indicatorView.findViewById(R.id.unit), point, index)) {
                measureView(indicatorView);
            }

            if (indicatorView != null) {
                canvas.save();

                canvas.translate(x - (indicatorView.getWidth() >> 1), y - indicatorView.getHeight() - pointRadius * circleScale * 2);
                indicatorView.draw(canvas);
                canvas.restore();
            }
            return;
        }

        String desc = point.description;
        String[] descs = desc != null ? desc.split("\n") : null;
        if (descs == null || descs.length <= 0) return;

        float hight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        float gap = (textHeight - textGapExtra - hight * descs.length) / (descs.length + 1);

        for (int i = 0; i < descs.length; i++) {
            canvas.drawText(descs[i], x, y - (descs.length - i) * gap - hight * (descs.length - 1 - i) - textPaint.getFontMetrics().descent, textPaint);
        }
    }

    private boolean isIndexAvaliable(int index) {
        return index >= 0 && index < itemCount;
    }

    /**
     * Unspecified specs let the view take its wanted size; laying it out at the origin makes
     * getWidth and getHeight match, which drawTextIndicator uses to center it.
     */
    private void measureView(View w) {
        w.measure(View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        w.layout(0, 0, w.getMeasuredWidth(), w.getMeasuredHeight());
    }

    /**
     * The framework calls this while drawing; each step applies the scroller position and
     * schedules another frame. Once the scroller stops and no finger is down, snapping follows, so
     * flings and tap scrolls end centered.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (!userDragging) {
                snapToCenter();
            }
        }
    }

    public ChartDataAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public float getItemHeight() {
        // Vertical room for the line: view height minus the label band and both paddings.
        return viewHeight - textHeight - getPaddingTop() - getPaddingBottom();
    }

    public float getItemMaxY() {
        return getPaddingTop() + getItemHeight();
    }

    public float getItemMinY() {
        return getPaddingTop();
    }

    /**
     * Maps a value into y using adapter region 0; minY is in fact the bottom edge, the largest y.
     * A flat region gives mid-height, an inverted one itemMinHeight above the bottom. Otherwise
     * region.min maps to the bottom, and the span shrinks by itemMinHeight and the enlarged
     * radius. Example: item height 200, itemMinHeight 21, pointRadius 9 and circleScale 1.5 give
     * span 165.5, so a value halfway sits 82.75 above the bottom.
     */
    public float getItemYInView(ChartPoint point) {
        float value = point.value;
        float minY = getItemMaxY();

        ChartRegion region = adapter.getRegion(0);
        if (region.max == region.min) return minY - ((int) getItemHeight() >> 1);
        if (region.max <= region.min) return minY - itemMinHeight;
        return minY - (getItemHeight() - itemMinHeight - pointRadius * Math.max(1, circleScale)) * (value - region.min) / (region.max - region.min);
    }

    public void init(Context context, AttributeSet attrs) {
        try {
            // Rendering falls back to no layer if the software layer cannot be set.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable t) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }

        itemMinHeight = ViewUtil.dipToPx(context, 7);
        textHeight = ViewUtil.dipToPx(context, 30);

        p.setAntiAlias(true);
        p.setDither(false);
        p.setColor(0xFF00FF00);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(ViewUtil.dipToPx(context, 1));

        textPaint.setColor(0xFF000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ViewUtil.dipToPx(context, 10));
        textPaint.setAntiAlias(true);

        itemWidth = ViewUtil.dipToPx(getContext(), 100);
        backgroundDrawable = getResources().getDrawable(isInEditMode() ? R.drawable.chart_fade_red : R.drawable.chart_bg2);
        circleDrawable = getResources().getDrawable(R.drawable.chart_circle_2);

        pointRadius = ViewUtil.dipToPx(context, 3);

        scroller = new Scroller(context);
        // Only the layout editor gets the sample adapter installed, so its preview shows data.
        if (isInEditMode()) {
            setAdapter(this.adapter);
        }

        // Inflated without a parent; onMeasure sizes it and drawTextIndicator draws it by hand
        // onto the chart canvas.
        indicatorView = LayoutInflater.from(context).inflate(R.layout.chart_text_indicator, null);
    }

    /**
     * Halts any fling or snap and cancels a pending stop notice. Returning true makes the detector
     * deliver the rest of the gesture, and the parent may still intercept until onScroll forbids
     * it.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        userDragging = true;

        scroller.abortAnimation();
        removeCallbacks(scrollStopNotifier);

        getParent().requestDisallowInterceptTouchEvent(false);

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Cleared before the early return, so taps find no points when there is no data.
        visiblePoints.clear();

        viewWidth = getWidth();
        viewHeight = getHeight();

        itemCount = adapter.getItemCount();
        if (!adapter.hasValidRegions() || itemCount == 0)
            return;

        path.reset();

        int scrollX = getScrollX();
        int itemWidth = this.itemWidth;

        // first column starts left of the view, aligned to the item grid around the center
        int startX = -(itemWidth - ((viewWidth >> 1) - scrollX) % itemWidth);

        // finishedX is where the last cubic ended; a column starting there continues the path
        // without a moveTo, and both staying null means nothing was stroked.
        Float startedX = null;
        Float finishedX = null;

        // Example: width 500, itemWidth 100, scrollX -30 give startX -20. Columns x = -20, 80,
        // 180, 280, 380 map to wx -50..350 and idx 3, 2, 1, 0, -1, and the last is skipped.
        // Indices grow leftward.
        for (int x = startX; x <= viewWidth; x += itemWidth) {
            int wx = x + scrollX;
            // startX aligns wx minus the center to a multiple of itemWidth, so this division is
            // exact.
            int idx = -(wx - (viewWidth >> 1)) / itemWidth;
            if (isIndexAvaliable(idx)) {
                // The canvas is already shifted by the scroll offset, so this x is in content
                // space; onSingleTapUp subtracts scrollX to get the on-screen x.
                float screenX = wx;
                // Shift binds looser than plus and minus, so this tests (viewWidth-itemWidth)/2 <
                // x < (viewWidth+itemWidth)/2; with 500 and 100, x = 280 (idx 0) qualifies.
                if (x > viewWidth - itemWidth >> 1 && x < viewWidth + itemWidth >> 1) {
                    boolean fireEvent = (currentIndex != idx);

                    if (fireEvent)
                        post(scrollPositionNotifier);
                    currentX = screenX;
                    currentIndex = idx;
                }

                ChartPoint point = adapter.getPoint(idx);
                if (point != null) {
                    visiblePoints.add(point);
                } else {
                    continue;
                }

                float highPrice = this.getItemYInView(point);
                point.screenX = screenX;
                point.screenY = highPrice;

                // Missing points keep their positions for tap tests but add nothing to the path.
                if (point.missing)
                    continue;

                if (startedX == null || finishedX == null || finishedX != screenX) {
                    path.moveTo(screenX, highPrice);
                    startedX = screenX;
                }

                {
                    // The segment runs to the right-hand neighbour idx-1 at wx+itemWidth. A null
                    // neighbour, including any past index 0, ends the path loop, while a missing
                    // one leaves a gap.
                    idx -= 1;
                    ChartPoint point2 = isIndexAvaliable(idx) ? adapter.getPoint(idx) : null;

                    if (point2 == null)
                        break;
                    if (point2.missing)
                        continue;

                    float screenX2 = wx + itemWidth;
                    float highPrice2 = this.getItemYInView(point2);
                    // Control points sit at one and two thirds of the width, held at the start and
                    // end heights, so the curve leaves and enters each point horizontally.
                    path.cubicTo(screenX + (screenX2 - screenX) / 3, highPrice, screenX + ((screenX2 - screenX) * 2) / 3, highPrice2, screenX2, highPrice2);

                    visiblePoints.add(point2);
                    point2.screenX = screenX2;
                    point2.screenY = highPrice2;

                    finishedX = (float) (screenX + itemWidth);
                }

            }
        }

        if (startedX != null && finishedX != null) {
            canvas.drawPath(path, p);
        }

        // A second pass draws circles and text over the stroked line.
        for (int x = startX; x <= viewWidth; x += itemWidth) {
            int wx = x + scrollX;
            int idx = -(wx - (viewWidth >> 1)) / itemWidth;
            if (isIndexAvaliable(idx)) {
                ChartPoint point = adapter.getPoint(idx);
                if (point == null)
                    continue;
                float screenX = wx;
                float highPrice = getItemYInView(point);

                if (point.missing)
                    continue;

                // delta is the column's distance from the center in items, capped at 1. Example:
                // 50 px away with itemWidth 100 gives delta 0.5 and radius 1.25*pointRadius; at
                // the center it is 1.5x, and one item or more away 1x.
                float delta = 1;
                if (Math.abs(x - (viewWidth >> 1)) > this.itemWidth)
                    delta = 1;
                else
                    delta = Math.abs(x - (viewWidth >> 1))/ (float) this.itemWidth;

                float radius = pointRadius * (1 + (circleScale - 1) * (1 - delta));
                circleDrawable.setBounds((int) (screenX - radius), (int) (highPrice - radius), (int) (screenX + radius), (int) (highPrice + radius));
                circleDrawable.draw(canvas);

                // Passing 1-delta as the blend factor makes the label color vary with distance
                // from the center.
                textPaint.setColor(ViewUtil.colorBlend(dimColor, highlightColor, 1 - delta));
                drawDesc(canvas, point.label, screenX);

                drawTextIndicator(canvas, point, idx, screenX, highPrice);
            }
        }

        drawn = true;
    }

    /**
     * The lowest offset brings the last index to the center. Velocity is negated because the
     * scroll offset moves opposite to the finger. Clearing userDragging lets computeScroll snap
     * once the fling ends.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int minScrollX = -(itemWidth) * (adapter.getItemCount() - 1);

        userDragging = false;

        scroller.forceFinished(true);
        scroller.fling(getScrollX(), 0, -(int) velocityX, 0, minScrollX, 0, 0, 0);
        ViewCompat.postInvalidateOnAnimation(ChartViewFromEnd1.this);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The indicator is measured here so its size is known before the first draw.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureView(indicatorView);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * distanceX is positive when the finger moves left, and the offset is clamped, for example to
     * [-900, 0] with 10 items of width 100. Disallowing intercept keeps a scrolling parent from
     * taking over the drag.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        getParent().requestDisallowInterceptTouchEvent(true);

        int minScrollX = -(itemWidth) * (adapter.getItemCount() - 1);
        if (getScrollX() + distanceX < minScrollX) {
            scrollTo(minScrollX, 0);
        } else if (getScrollX() + distanceX > 0) {
            scrollTo(0, 0);
        } else {
            scrollBy((int) distanceX, 0);
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Points whose screenX or screenY is 0 are skipped as unpositioned. A tap within half an item
     * of a point scrolls its content x to the view center with the Scroller's default duration,
     * and computeScroll then snaps.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        this.userDragging = false;
        for (ChartPoint point : visiblePoints) {
            if (point.screenX == 0 || point.screenY == 0)
                continue;
            float screenX = point.screenX - getScrollX();
            if (e.getX() > screenX - (itemWidth >> 1) && e.getX() < screenX + (itemWidth >> 1)) {
                scroller.startScroll(getScrollX(), 0, (int) (point.screenX - (getScrollX() + (getWidth() >> 1))), 0);
                ViewCompat.postInvalidateOnAnimation(ChartViewFromEnd1.this);
            }
        }

        return true;
    }

    /**
     * The detector is created on the first touch. Releases it does not consume, such as the end of
     * a drag without a fling, clear the drag state and snap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), ChartViewFromEnd1.this);
        }

        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        final int act = event.getActionMasked();
        switch (act) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                userDragging = false;
                snapToCenter();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Registers this view as the adapter's observer and notifies it; postInvalidate schedules a
     * redraw from any thread.
     */
    public void setAdapter(ChartDataAdapter adapter) {
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.setObserver(this);
            this.adapter.notifyDataSetChange(true);
        }
        postInvalidate();
    }

    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    /**
     * The new width changes the scroll bounds and index mapping at the next gesture or draw; the
     * current offset is not adjusted.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOnChartDragChangeListener(OnChartScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setTextGapExtra(int textGapExtra) {
        this.textGapExtra = textGapExtra;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * The init callback fires at once with the indicator's text and unit views.
     */
    public void setTextIndicatorListener(TextIndicatorListener textIndicatorListener) {
        this.textIndicatorListener = textIndicatorListener;
        if (this.textIndicatorListener != null) {
            textIndicatorListener.onChartViewTextIndicatorInit(this, (TextView) indicatorView.findViewById(R.id.text), (TextView) indicatorView.findViewById(R.id.unit));
        }
    }

    /**
     * Index n sits at the center when scrollX is -n*itemWidth; for itemWidth 100 and index 3 the
     * target is -300. Clearing drawn makes snapping wait for a frame drawn at the new offset.
     */
    public void smoothScrollToPosition(int index) {
        drawn = false;
        scroller.startScroll(getScrollX(), 0, -itemWidth * index - getScrollX(), 0, 1000);
        postInvalidate();
    }

}
