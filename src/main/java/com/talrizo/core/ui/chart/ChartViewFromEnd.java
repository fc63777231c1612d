/*
 * Draws a horizontally scrolling line chart whose item 0 sits at the centre when the scroll offset
 * is 0, with higher indices laid out to the left, so the scroll range runs from minus (count − 1)
 * item widths up to 0. Touches go to a GestureDetector that drags, flings or taps the content, and
 * a Scroller animates the offset, which computeScroll applies frame by frame. Each onDraw pulls
 * points from the adapter, fills and strokes a smoothed path, then draws circles and labels that
 * grow and brighten near the centre. onDraw also records the centred item in currentIndex and
 * currentX; when motion stops, snapToPoint scrolls that item to the centre and the listener is
 * notified through posted runnables.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChartViewFromEnd extends View implements GestureDetector.OnGestureListener {

    ChartScrollListener scrollListener;
    /**
     * Default adapter: in the layout editor it reports 100 points with random values so the view
     * previews, and at runtime it reports 0 items, so nothing is drawn until setAdapter is called.
     */
    ChartDataAdapter adapter = new ChartDataAdapter(){
                @Override
                public int getItemCount() {
                    return ChartViewFromEnd.this.isInEditMode() ? 100 : 0;
                }

                @Override
                public ChartPoint getPointAtIndex(int index) {
                    ChartPoint p = new ChartPoint();
                    p.primaryValue = (float) (120 + Math.random() * 5) ;
                    p.value = (float) (30 + Math.random() * 1);
                    p.label = ""+index;
                    return p;
                }
            };

    /**
     * Horizontal distance in pixels between neighbouring items; it also sets the scroll range and
     * the width of the centre highlight.
     */
    int itemWidth;
    int itemMinHeight;
    /**
     * Height of the bottom band that holds labels; the chart baseline is this far above the bottom
     * edge.
     */
    int textHeight = 40;
    /**
     * Base circle radius; circles near the centre are enlarged by up to highlightScale.
     */
    int circleRadius;
    Drawable circleDrawable;

    /**
     * 共有多少项目.
     */
    int itemCount;

    Drawable centerDrawable;

    Path path = new Path();
    Paint linePaint = new Paint();
    Paint textPaint = new Paint();

    int viewWidth, viewHeight;
    /**
     * Label colours: labels blend from dimColor far from the centre to focusColor at the centre.
     */
    int focusColor = 0xFF9C9DA1;
    int dimColor = 0xFF333333;
    float highlightScale = 1.5f;

    Drawable fillDrawable;
    int textGapExtra = 0;
    /**
     * Index and content x of the item drawn within half an item width of the centre, updated on
     * each onDraw and used as the snap target.
     */
    int currentIndex;
    float currentX;
    /**
     * True from onDown until the gesture ends; while set, computeScroll does not snap and
     * scrollTask reports nothing.
     */
    boolean touching = false;
    /**
     * Stays false until the first onDraw has set currentX, so snapping never aims at an unset
     * position.
     */
    boolean snapEnabled = false;

    boolean showCenterLine = true;
    /**
     * Points positioned during the last onDraw, used by onSingleTapUp for hit testing; a point can
     * appear twice.
     */
    List<ChartPoint> drawnPoints = new LinkedList<ChartPoint>();

    Scroller scroller;

    public ChartViewFromEnd(Context context) {
        super(context);
        init(context, null);
    }

    public ChartViewFromEnd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChartViewFromEnd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Valid indices are 0 to itemCount − 1, where itemCount is the value cached by the last
     * onDraw.
     */
    private boolean isIndexAvaliable(int i){
        return i>=0 && i < itemCount;
    }

    /**
     * While an animation runs, its position is applied and another frame is requested; once it
     * ends with no finger down, the view snaps to the centred item.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        }else if(!touching){
            snapToPoint();
        }
    }

    /**
     * Stops any running animation and cancels a pending stop notification so the new gesture
     * starts from the current offset.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        touching = true;
        scroller.abortAnimation();

        removeCallbacks(scrollTask);

        getParent().requestDisallowInterceptTouchEvent(false);

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Scrolls the tapped item to the centre; only the tap's x is compared, against a window one
     * item wide around each drawn point's on-screen x.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        touching = false;
        Iterator<ChartPoint> iterator = drawnPoints.iterator();
        while (iterator.hasNext()) {
            ChartPoint p = iterator.next();
            // Points with either screen coordinate equal to 0 are skipped.
            if(p.screenX == 0 || p.screenY ==0){
                continue;
            }
            float x = p.screenX - getScrollX();
            float y = p.screenY - getScrollY();
            if(e.getX() > x - (itemWidth >> 1) && e.getX() < x + (itemWidth>> 1)){
                scroller.startScroll(getScrollX(), 0, (int)(p.screenX -  (getScrollX() + (getWidth()>>1))), 0);
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
        return true;
    }

    /**
     * Keeps the parent from taking over the drag, then clamps the new offset; for example, with
     * itemWidth 100 and 10 items, offsets stay within −900 to 0.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        getParent().requestDisallowInterceptTouchEvent(true);

        int max = - itemWidth * (this.adapter.getItemCount() - 1);
        if(getScrollX() + distanceX < max){
            scrollTo(max, 0);
        }else if(getScrollX() + distanceX > 0){
            scrollTo(0, 0);
        }else {
            scrollBy((int) (distanceX), 0);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * The velocity is negated because a finger moving right, with positive velocity, must lower
     * the scroll offset toward the older items on the left.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int max = - itemWidth * (this.adapter.getItemCount() - 1);

        touching = false;
        scroller.forceFinished(true);
        scroller.fling(getScrollX(), 0, -(int) velocityX, 0, max, 0, 0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    /**
     * Starts a one second scroll that puts currentX at the horizontal centre; a stop notification
     * is posted either way, so at offset 0 only the notification happens.
     */
    private void snapToPoint(){
        if(snapEnabled) {
            int centerX = getScrollX() + (getWidth() >> 1);
            int offsetX = (int)(currentX - centerX);
            if (offsetX != 0) {
                scroller.startScroll(getScrollX(), 0, offsetX, 0, 1000);
                ViewCompat.postInvalidateOnAnimation(this);
                removeCallbacks(scrollTask);
            }
            post(scrollTask);
        }
    }

    GestureDetector gestureDetector;

    /**
     * The detector is created on first touch. Events it does not consume, such as the release at
     * the end of a plain drag, fall through to the switch so the view still snaps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(gestureDetector==null){
            gestureDetector = new GestureDetector(getContext(), this);
        }
        if(gestureDetector.onTouchEvent(event)){
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touching = false;
                snapToPoint();
                break;
        }
        return super.onTouchEvent(event);
    }


    public ChartDataAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    /**
     * Maps a point's value linearly between the min and max of region 0; for example, with height
     * 400, textHeight 90, itemMinHeight 21, circleRadius 9 and highlightScale 1.5, the baseline is
     * 289 and a value at max lands at y 13.5, leaving room for the enlarged circle.
     */
    public float getItemYInView(ChartPoint p) {
        ChartRegion r = this.adapter.getRegion(0);
        // An empty or inverted range draws every point flat on the baseline.
        if(r.max <= r.min){
            return viewHeight - textHeight - itemMinHeight;
        }
        float tH = (viewHeight  - textHeight - itemMinHeight - circleRadius * Math.max(1f, highlightScale));
        return viewHeight - textHeight - itemMinHeight - tH * (p.value - r.min) / (r.max - r.min);
    }

    /**
     * Sizes are converted from dp, so item width, text height, radius and lift scale with screen
     * density.
     */
    public void init(Context context, AttributeSet attrs) {
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable t) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }

        itemMinHeight = ViewUtil.dipToPx(context, 7);
        textHeight = ViewUtil.dipToPx(context, 30);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);


        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ViewUtil.dipToPx(context, 10));
        textPaint.setAntiAlias(true);

        itemWidth = ViewUtil.dipToPx(getContext(), 100);

        fillDrawable = getResources().getDrawable(isInEditMode() ? R.drawable.chart_fade_red : R.drawable.chart_bg0);

        circleDrawable = getResources().getDrawable(R.drawable.chart_circle);
        centerDrawable = getResources().getDrawable(isInEditMode() ? R.drawable.chart_center_tint_color0 :R.drawable.chart_center_tint0);

        circleRadius = ViewUtil.dipToPx(context, 3);

        scroller = new Scroller(context);

        // In the layout editor the placeholder adapter is registered just as a real one would be.
        if(isInEditMode()){
            setAdapter(this.adapter);
        }
    }

    /**
     * The first loop builds the path and finds the centred item, the fill and centre highlight are
     * drawn next, and the second loop draws circles and labels on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawnPoints.clear();

        canvas.drawColor(Color.WHITE);

        viewWidth = getWidth();
        viewHeight = getHeight();

        itemCount = adapter == null ? 0 : adapter.getItemCount();

        if(itemCount == 0 || !adapter.hasValidRegions()){
            return;
        }
        path.reset();

        int scollX = getScrollX();
        // Left edge of the first slot, one item left of the screen, aligned so that a slot lands
        // on the centre; with width 1000, itemWidth 100 and scroll 0 it gives −100, and slot 500
        // maps to index 0.
        int startDx = -(itemWidth - ((viewWidth>>1) - scollX) % itemWidth);
        Float pathStartX = null, pathEndX = null;

        for (int x = startDx ; x <= viewWidth; x += itemWidth) {
            int dx = (x + scollX );
            // Converts a slot's content x to an index: the centre at scroll 0 is index 0 and each
            // item width to the left adds one, so slots right of item 0 give negative indices and
            // are skipped.
            int indexDx = - (dx - (viewWidth>>1))/itemWidth;
            if(!isIndexAvaliable(indexDx)){
                continue;
            }
            // Shifts bind more loosely than + and −, so this tests (viewWidth − itemWidth)/2 < x <
            // (viewWidth + itemWidth)/2, the slot nearest the centre.
            if (x > (viewWidth - itemWidth >> 1) && x < viewWidth + itemWidth >> 1) {
                if(currentIndex!=indexDx){
                    post(indexChangedTask);
                }
                currentIndex = indexDx;
                currentX = dx;
            }
            ChartPoint lastPoint;
            ChartPoint point = this.adapter.getPoint(indexDx);

            if(point!=null) {
                drawnPoints.add(point);
                float y = getItemYInView(point);
                point.screenX = dx;
                point.screenY = y;
                if (!point.missing) {
                    if (pathStartX == null) {
                        path.moveTo(dx, y);
                        pathStartX = (float) dx;
                    }

                    // The next lower index lies one item to the right; when it is out of range or
                    // has no point the loop ends.
                    indexDx--;

                    lastPoint = isIndexAvaliable(indexDx) ? adapter.getPoint(indexDx) : null;
                    if (lastPoint == null) {
                        break;
                    }
                    if (!lastPoint.missing) {
                        pathEndX = (float) (dx + itemWidth);
                        float ny = getItemYInView(lastPoint);
                        // Control points at one and two thirds of the span keep each segment's
                        // slope flat at both ends, giving a smooth step between values.
                        path.cubicTo(dx + (pathEndX - dx) / 3, y, (pathEndX - dx) * 2 / 3 + dx, ny, pathEndX, ny);
                        lastPoint.screenX =  dx + itemWidth;
                        lastPoint.screenY = ny;
                        drawnPoints.add(lastPoint);
                    }
                }
            }

        }
        // The curve is closed down to the top of the text band, so the fill covers the area under
        // the line and the stroke also outlines that closed shape.
        if (pathEndX != null) {
            path.lineTo(pathEndX, viewHeight - textHeight);
            path.lineTo(pathStartX, viewHeight - textHeight);
            path.close();

            canvas.save();
            canvas.clipPath(path);
            // Bounds are offset by the scroll so the fill stays fixed to the screen rather than
            // the content.
            fillDrawable.setBounds(scollX, 0, getWidth() + scollX, getHeight());
            fillDrawable.draw(canvas);
            canvas.restore();

            canvas.drawPath(path, linePaint);
        }

        if(showCenterLine && centerDrawable!=null){
            centerDrawable.setBounds(((viewWidth - itemWidth )>>1) + scollX, 0, ((viewWidth + itemWidth )>>1) + scollX, viewHeight - textHeight);
            centerDrawable.draw(canvas);
        }

        for (int x = startDx; x <= viewWidth; x += itemWidth) {
            int dx = (x + scollX );
            int indexDx = - (dx - (viewWidth>>1))/itemWidth;
            if(!isIndexAvaliable(indexDx)){
                continue;
            }
            ChartPoint point = adapter.getPoint(indexDx);
            float dxx = dx;
            float y = getItemYInView(point);
            if(!point.missing) {
                float difX = x - (viewWidth >> 1);
                // Distance from the centre as a fraction of item width, capped at 1.
                float sc = Math.abs(difX) > itemWidth? 1 : (Math.abs(difX) / itemWidth);
                // For example, with radius 6 and highlightScale 1.5, a point at the centre gets
                // radius 9 and one half an item away gets 7.5.
                float rs = circleRadius * (1f + (1-sc) *(highlightScale - 1));
                circleDrawable.setBounds((int)(dxx - rs), (int)(y - rs), (int)(dxx + rs), (int)(y + rs));
                circleDrawable.draw(canvas);
                textPaint.setColor(ViewUtil.colorBlend(dimColor, focusColor, 1 - sc));
                drawDesc(canvas, point.label, dxx);
            }
        }
        // From here on currentX holds a real position, so snapping can start.
        snapEnabled = true;
    }

    private void drawDesc(Canvas canvas, String desc, float x) {
        if(desc==null){
            return;
        }
        String[] parts = desc.split("\n");
        if (parts != null && parts.length > 0) {
            float height = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
            float gap = (textHeight - textGapExtra - parts.length * height) / (parts.length + 1);
            for (int i = 0; i < parts.length; i++) {
                canvas.drawText(parts[i], x, viewHeight - gap * (parts.length - i) - height * (parts.length - 1 - i) - textPaint.getFontMetrics().descent, textPaint);
            }
        }
    }

    /**
     * Registers the view with the adapter and asks for a redraw, which also refreshes itemCount.
     */
    public void setAdapter(ChartDataAdapter adapter){
        this.adapter = adapter;
        if (adapter!=null) {
            this.adapter.setObserver(this);
        }
        this.postInvalidate();
    }


    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    /**
     * Takes effect on the next draw; this and the other setters do not invalidate.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOnChartDragChangeListener(ChartScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setTextGapExtra(int textGapExtra) {
        this.textGapExtra = textGapExtra;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * Posted by onDraw when the centred index changes; it reads the index when it runs and ignores
     * values outside the last item count.
     */
    final Runnable indexChangedTask = new Runnable() {
        @Override
        public void run() {
            try {
                int index = getCurrentIndex();
                if(index<0 || index >= itemCount){
                    return;
                }
                if(ChartViewFromEnd.this.scrollListener!=null){
                    ChartViewFromEnd.this.scrollListener.onChartScrollPositionChange(index);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Posted by snapToPoint; it reports the resting index only if no finger is down by the time it
     * runs.
     */
    final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            try {
                if(touching){
                    return;
                }
                int index = getCurrentIndex();
                if(index<0 || index >= itemCount){
                    return;
                }
                if(ChartViewFromEnd.this.scrollListener!=null){
                    ChartViewFromEnd.this.scrollListener.onChartScrollStop(index);
                }
            } catch (Exception e) {

            }

        }
    };

    /**
     * Animates over one second to the offset that centres the given index; snapping is off until
     * the next onDraw turns it back on.
     */
    public void smoothScrollToPosition(int position) {
        this.snapEnabled = false;
        scroller.startScroll(getScrollX(), 0, -position * itemWidth - getScrollX(), 0, 1000);
        postInvalidate();
    }

    public static interface ChartScrollListener {
        public void onChartScrollPositionChange(int index);
        public void onChartScrollStop(int index);
    }

}
