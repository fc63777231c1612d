/*
 * Draws a horizontally scrollable chart of up to two stacked series, one column per adapter index.
 * At scroll 0, index 0 is centered and each higher index sits one itemWidth further left, so
 * scrollX ranges from -itemWidth*(count-1) to 0. onDraw reads points from the adapter and builds a
 * smoothed line for the upper band and a clipped fill for the lower band, then draws labels, dots
 * and indicators while recording which index is centered. Gestures drag or fling a Scroller, and
 * computeScroll snaps the centered column to the middle. The touching, flinging, needsScrollAdjust
 * and stopPending flags are shared by the gesture callbacks, onDraw and computeScroll.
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

public class ChartViewFromEnd2 extends View implements GestureDetector.OnGestureListener {

    /**
     * onChartScrollPositionChange fires through a posted runnable whenever drawing finds a new
     * centered index. onChartScrollStop fires once the view has settled with a column centered.
     */
    public interface OnChartScrollListener{
        public void onChartScrollStop(int index);
        public void onChartScrollPositionChange(int index);
    }

    OnChartScrollListener scrollListener;

    public void setOnChartDragChangeListener(OnChartScrollListener l){
        scrollListener = l;
    }

    /**
     * rootView is inflated without a parent, so measureView sizes and lays it out by hand before
     * it is drawn onto the chart canvas.
     */
    public static final class TextIndicatorHolder{
        View rootView;
        public View recordView;
        public TextView textView;
        public TextView unitView;
        public View noRecordView;

    }

    /**
     * Init runs for both holders when the listener is set, with 0 for top and 1 for bottom. Update
     * runs only for the centered column while not flinging. Returning true makes the view
     * re-measure the indicator, because its content size may have changed.
     */
    public interface TextIndicatorListener {
        public void onChartViewTextIndicatorInit(ChartViewFromEnd2 chartView, TextIndicatorHolder indicatorHolder, int index);
        public boolean onChartViewTextIndicatorUpdate(ChartViewFromEnd2 chartView, TextIndicatorHolder indicatorHolder, ChartPoint point, int index, int position);
    }

    TextIndicatorListener textIndicatorListener;

    /**
     * Reports 100 random points in the layout editor and zero items otherwise, so at runtime
     * nothing is drawn until setAdapter supplies data.
     */
    ChartDataAdapter adapter = new ChartDataAdapter() {
        @Override
        public int getItemCount() {
            return isInEditMode() ? 100 : 0;
        }

        @Override
        public ChartPoint getPointAtIndex(int index) {
            ChartPoint point = new ChartPoint();
            point.primaryValue = (float) (Math.random() * 5 + 120);
            point.value = (float) (Math.random() * 1 + 30);
            point.secondaryValue = (float) (Math.random() * 2 + 30);
            point.label = index + "";
            return point;
        }
    };

    Path linePath = new Path();
    Path fillPath = new Path();

    Paint linePaint = new Paint();
    Paint borderPaint = new Paint();

    Paint textPaint = new Paint();

    Drawable backgroundDrawable;
    Drawable dotDrawable;

    int darkColor = 0xFF333333;
    int lightColor = 0xFF9C9DA1;

    TextIndicatorHolder topIndicator = new TextIndicatorHolder();
    TextIndicatorHolder bottomIndicator = new TextIndicatorHolder();

    /**
     * Content-space x of the column found in the center band during the last draw. snapToNearest
     * scrolls so this x lands on the view center.
     */
    float currentIndexX;
    int dotRadiusBase;
    float circleScale = 1.5f;
    int textHeight = 40;
    int textGapExtra = 0;
    int chartPadding = 100;

    int viewWidth;
    int viewHeight;
    GestureDetector gestureDetector;

    /**
     * Stays true from onDown until an up, tap or fling. While it is set, computeScroll does not
     * snap and the stop callback returns early.
     */
    boolean touching = false;
    /**
     * False until the first complete draw, and again after smoothScrollToPosition. This keeps
     * snapping from using an unset currentIndexX and lets the zero-scroll reset at the end of
     * onDraw run.
     */
    boolean needsScrollAdjust = false;
    /**
     * Set by dragging or flinging and cleared only when a snap finds the column already centered.
     * While it is set, the centered column shows plain text instead of indicator views.
     */
    boolean flinging = false;
    /**
     * Limits the stop callback to one post per gesture or programmatic scroll. onDown and
     * smoothScrollToPosition re-arm it.
     */
    boolean stopPending = true;
    Scroller scroller;
    /**
     * Points positioned in the last draw, which onSingleTapUp searches for hit testing. The list
     * is cleared at the start of every draw.
     */
    List<ChartPoint> points = new LinkedList<>();
    int itemWidth;
    int itemCount;
    int itemMinHeight;
    int currentIndex;

    /**
     * Posted from onDraw so the listener runs outside the draw pass. It reads the index when it
     * runs rather than when it was posted, and it swallows listener exceptions.
     */
    final Runnable scrollPositionRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                int idx = getCurrentIndex();
                if (idx >= 0 && idx < itemCount && scrollListener != null) {
                    scrollListener.onChartScrollPositionChange(idx);
                }
            }
            catch(Exception ex){}
        }
    };

    final Runnable scrollStopRunnable = new Runnable() {
        @Override
        public void run() {
            // A new touch began after this was posted, so the stop is reported after that gesture
            // settles instead.
            if(touching){
                return;
            }
            int idx = getCurrentIndex();
            if (idx >= 0 && idx < itemCount) {
                try {
                    if (scrollListener != null) {
                        scrollListener.onChartScrollStop(idx);
                    }
                } catch (Exception ex) {
                }
            }
        }
    };

    public ChartViewFromEnd2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ChartViewFromEnd2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChartViewFromEnd2(Context context) {
        super(context);
        init(context, null);
    }

    private void snapToNearest(){
        if(needsScrollAdjust) {
            int cx = getWidth() >> 1;
            // Distance in content coordinates from the centered column to the view center.
            // Example: width 1000, scrollX -100 and currentIndexX 500 give 500 - 400 = 100, so the
            // scroll moves from -100 to 0.
            int deltaX = (int) (currentIndexX - (getScrollX() + cx));
            if (deltaX != 0) {
                scroller.startScroll(getScrollX(), 0, deltaX, 0, 1000);
                ViewCompat.postInvalidateOnAnimation(this);
                // A stop posted earlier would be stale, because a new scroll is starting.
                removeCallbacks(scrollStopRunnable);
            }
            else{
                // Once aligned, clearing flinging and redrawing lets the centered column show its
                // indicator views.
                if(flinging) {
                    flinging = false;
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                if(stopPending) {
                    stopPending = false;
                    post(scrollStopRunnable);
                }
            }
        }
    }
    /**
     * Draws a label that may span several lines in the bottom strip of height textHeight. It is
     * centered on x because textPaint is center-aligned.
     */
    private void drawDesc(Canvas canvas, String desc, float x) {
        if(desc==null) {
            return;
        }
        String[] ss = desc.split("\n");
        if (ss != null && ss.length > 0) {
            float h = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
            // Splits the strip's free height (textHeight - textGapExtra minus the line heights)
            // into ss.length + 1 equal gaps. Example: textHeight 90, gap 0 and one 30 px line give
            // delta 30, so the line sits 30 px above the view bottom, centered in the strip.
            float delta = (textHeight - textGapExtra - h * ss.length) / (ss.length + 1);

            for (int i = 0; i < ss.length; i++) {
                // The last line's bottom edge is one delta above viewHeight, and each earlier line
                // rises by one line height plus one delta. Subtracting descent turns that bottom
                // edge into a baseline.
                canvas.drawText(ss[i], x, viewHeight - (ss.length - i) * delta - (ss.length - 1 - i) * h - textPaint.getFontMetrics().descent, textPaint);
            }
        }
    }

    private void drawTextIndicator(Canvas canvas, ChartPoint point, int index, int position, float x, float y){
        // Indicator views apply only to the centered column and are hidden during a drag or fling,
        // unless there is at most one item.
        boolean ok = currentIndex==index && (!flinging || adapter.getItemCount()<=1);
        if(ok && textIndicatorListener!=null){
            if(position == 0){
                if(textIndicatorListener.onChartViewTextIndicatorUpdate(this, topIndicator, point, index, position)){
                    measureView(topIndicator.rootView);
                }
            }
            else if(position == 1){
                if(textIndicatorListener.onChartViewTextIndicatorUpdate(this, bottomIndicator, point, index, position)){
                    measureView(bottomIndicator.rootView);
                }
            }

            View rv = null;
            if(position==0){
                rv = topIndicator.rootView;
            }
            else if(position==1){
                rv = bottomIndicator.rootView;
            }
            if(rv!=null) {
                canvas.save();
                // Centers the indicator on x and puts its bottom two enlarged dot radii above y,
                // so it clears the dot.
                canvas.translate(x - (rv.getWidth()>>1), y - rv.getHeight() - dotRadiusBase * circleScale * 2);
                rv.draw(canvas);
                canvas.restore();
            }
            return;
        }


        // Used whenever the indicator view is not: position 0 shows description and position 1
        // shows subLabel.
        String desc = null;
        if(position==0){
            desc = point.description;
        }
        else if(position==1){
            desc = point.subLabel;
        }


        String[] ss = desc==null?null: desc.split("\n");
        if (ss != null && ss.length > 0) {
            float h = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
            float delta = (textHeight - textGapExtra - h * ss.length) / (ss.length + 1);

            for (int i = 0; i < ss.length; i++) {
                // Same line layout as drawDesc, but the block ends above y instead of above the
                // view bottom.
                canvas.drawText(ss[i], x, y - (ss.length - i) * delta - (ss.length - 1 - i) * h - textPaint.getFontMetrics().descent, textPaint);
            }
        }
    }

    private boolean isIndexAvaliable(int index){
        return index>=0 && index<itemCount;
    }

    /**
     * UNSPECIFIED specs give the view its natural size. Laying it out at the origin then makes
     * getWidth and getHeight valid, so it can be drawn without a parent.
     */
    private void measureView(View v){
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    @Override
    public void computeScroll() {
        // While the Scroller is running, each frame applies its position and requests another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        }
        else{
            // When a scroll or fling ends with no finger down, the view settles on the centered
            // column.
            if(!touching) {
                snapToNearest();
            }
        }
    }

    public ChartDataAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public float getItemHeight(int columnCount) {
        // Band height is the space left after chartPadding, the text strip and the view padding.
        // It is kept whole for one column and halved by the shift for two. Example: height 1000,
        // chartPadding 240, textHeight 90 and no padding give 670, or 335 per band.
        return (viewHeight - chartPadding - textHeight - getPaddingTop() - getPaddingBottom()) >> (columnCount - 1);
    }

    public float getItemMaxY(int columnCount, int index) {
        // Bands after the first are pushed down by chartPadding. With the numbers above, band 1
        // spans 575 to 910, leaving the last 90 px for text.
        return getPaddingTop() + (getItemHeight(columnCount) + (index==0?0:chartPadding)) * index + getItemHeight(columnCount);
    }

    public float getItemMinY(int columnCount, int index) {
        return getPaddingTop()+ (getItemHeight(columnCount) + (index==0?0:chartPadding)) * index;
    }

    public float getItemYInView(int columnCount, int position, ChartPoint point) {
        // A series without a band, such as the lower one in single-column mode, gets a y far above
        // the view.
        if (position >= columnCount) {
            return -1000;
        }
        // Series 0 reads point.value and series 1 reads secondaryValue; primaryValue is not used
        // here.
        float value = position == 0 ? point.value : point.secondaryValue;
        float bottom = getItemMaxY(columnCount, position);
        ChartRegion region = adapter.getRegion(position);
        float valueHeight;
        // A flat region places the point at half the band height, with the band height truncated
        // to int before halving.
        if(region.max == region.min){
            valueHeight = (int) getItemHeight(columnCount)>>1;
        }
        else if(region.max < region.min){
            // An inverted region places the point itemMinHeight above the band bottom.
            valueHeight = itemMinHeight;
        }
        else {
            // Maps region.min linearly to the band bottom. The scale is the band minus
            // itemMinHeight and one enlarged dot radius. Example: band 335, itemMinHeight 21 and
            // dot 9 × 1.5 leave 300.5 px, so a value halfway between min and max lands 150.25
            // above the bottom.
            valueHeight = (getItemHeight(columnCount)-itemMinHeight-dotRadiusBase*Math.max(1, circleScale)) * (value - region.min) / (region.max - region.min);
        }
        return bottom - valueHeight;
    }
    public void init(Context context, AttributeSet attrs) {
        try {
            // Requests a software layer first and falls back to no layer if that throws.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }catch(Throwable e){
            setLayerType(View.LAYER_TYPE_NONE, null);
        }

        itemMinHeight = ViewUtil.dipToPx(context, 7);

        textHeight = ViewUtil.dipToPx(context, 30);

        linePaint.setAntiAlias(true);
        linePaint.setDither(false);
        linePaint.setColor(0xFF00AA99);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(ViewUtil.dipToPx(context, 1));

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ViewUtil.dipToPx(context, 10));
        textPaint.setAntiAlias(true);

        this.itemWidth = ViewUtil.dipToPx(getContext(), 100);

        backgroundDrawable = this.getResources().getDrawable(isInEditMode() ? R.drawable.chart_fade_red : R.drawable.chart_bg2);

        dotDrawable = this.getResources().getDrawable(R.drawable.chart_circle_2);

        dotRadiusBase = ViewUtil.dipToPx(context, 3);

        scroller = new Scroller(context);

        // Only the layout editor gets the preview adapter installed here; at runtime the caller
        // must call setAdapter.
        if(isInEditMode()){
            setAdapter(adapter);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; both holders are drawn by hand and never added to the
        // hierarchy.
        topIndicator.rootView = inflater.inflate(R.layout.chart_text_indicator, null);
        topIndicator.recordView = topIndicator.rootView.findViewById(R.id.record);
        topIndicator.textView = (TextView)topIndicator.recordView.findViewById(R.id.text);
        topIndicator.unitView = (TextView)topIndicator.rootView.findViewById(R.id.unit);
        topIndicator.noRecordView = topIndicator.rootView.findViewById(R.id.noRecord);

        bottomIndicator.rootView = inflater.inflate(R.layout.chart_text_indicator1, null);
        bottomIndicator.recordView = bottomIndicator.rootView.findViewById(R.id.record);
        bottomIndicator.textView = (TextView)bottomIndicator.recordView.findViewById(R.id.text);
        bottomIndicator.unitView = (TextView)bottomIndicator.rootView.findViewById(R.id.unit);
        bottomIndicator.noRecordView = bottomIndicator.rootView.findViewById(R.id.noRecord);

        // Runs last, replacing the field's initial 100 px with 80 dp.
        chartPadding = ViewUtil.dipToPx(getContext(), 80);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        touching = true;
        stopPending = true;
        // Stops any fling or snap where it is. Parent interception stays allowed until onScroll
        // sees a drag.
        scroller.abortAnimation();
        removeCallbacks(scrollStopRunnable);
        getParent().requestDisallowInterceptTouchEvent(false);

        // Returning true is what makes GestureDetector deliver the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        points.clear();
        viewWidth = getWidth();
        viewHeight = getHeight();
        itemCount = adapter.getItemCount();
        // Nothing is drawn without items or valid regions, and needsScrollAdjust is left
        // unchanged.
        if ((!adapter.hasValidRegions()) || itemCount == 0) {
            return;
        }

        ChartRegion region = adapter.getRegion(1);
        // The second band is shown unless region 1 is exactly 0 to 0.
        boolean positive2ndChart = region.min != region.max || region.max != 0;
        int columnCount = positive2ndChart ? 2 : 1;

        linePath.reset();
        fillPath.reset();

        int deltaX = getScrollX();
        // Screen x of the first column at or left of the view edge. It is aligned so that x +
        // scrollX - viewWidth/2 is a multiple of itemWidth. Example: width 1000, itemWidth 300 and
        // scrollX -100 give (500 + 100) % 300 = 0, so segX is -300.
        int segX = -(itemWidth - ((viewWidth >> 1) - deltaX) % itemWidth);
        int x;
        Float endX = null;
        Float startX = null;
        Float halfWay = null;
        //draw chart line and fill part.

        for (x = segX; x <= viewWidth; x += itemWidth) {
            // Continuing the example, x values -300, 0, 300, 600 and 900 give indices 3, 2, 1, 0
            // and -1. x is a screen position, and cx = x + scrollX is the content position the
            // canvas uses.
            int index = -((x + deltaX) - (viewWidth >> 1)) / itemWidth;
            if(isIndexAvaliable(index)) {

                float cx = x + deltaX;
                // The center band is the open interval from (viewWidth - itemWidth)/2 to
                // (viewWidth + itemWidth)/2. In the example that is 350 to 650, so x = 600, index
                // 0, becomes current.
                if(x > ((viewWidth - itemWidth)>>1) && x < ((viewWidth + itemWidth)>>1)){
                    if(this.currentIndex!=index){
                        post(scrollPositionRunnable);
                    }
                    this.currentIndexX = cx;
                    this.currentIndex = index;
                }

                ChartPoint point = adapter.getPoint(index);
                if (point != null) {
                    points.add(point);
                    float y1 = getItemYInView(columnCount, 0, point);
                    float y2 = getItemYInView(columnCount, 1, point);
                    // screenX holds a content coordinate, and onSingleTapUp subtracts scrollX from
                    // it.
                    point.screenX = cx;
                    point.screenY = y1;
                    point.extra = y2;

                    if (!point.missing) {
                        if (startX == null) {
                            linePath.moveTo(cx, y1);
                            startX = cx;
                        }
                        // The fill starts at the first drawn point with a positive secondary
                        // value. halfWay keeps its x for closing the fill and for gating
                        // second-series dots.
                        if (positive2ndChart && halfWay == null && point.secondaryValue>0) {
                            fillPath.moveTo(cx, y2);
                            halfWay = cx;
                        }

                        // The segment runs to index - 1, one column to the right. At index 0 there
                        // is none, so the loop stops.
                        ChartPoint nextPoint = isIndexAvaliable(index-1)?adapter.getPoint(index-1):null;
                        if(nextPoint == null){
                            break;
                        }
                        if (!nextPoint.missing) {
                            endX = itemWidth + cx;

                            float x1 = cx;
                            float x2 = x + itemWidth + deltaX;

                            float ny1 = getItemYInView(columnCount, 0, nextPoint);
                            float ny2 = getItemYInView(columnCount, 1, nextPoint);

                            float span = x2 - x1;
                            // Control points at one and two thirds of the span each keep their own
                            // end's y. This gives flat tangents at every point, so the segments
                            // join smoothly.
                            float ctrlX1 = x1 + span / 3.0f;
                            float ctrlX2 = x1 + span * 2.0f / 3.0f;

                            linePath.cubicTo(ctrlX1, y1, ctrlX2, ny1, x2, ny1);
                            if (positive2ndChart) {
                                if (halfWay != null) {
                                    fillPath.cubicTo(ctrlX1, y2, ctrlX2, ny2, x2, ny2);
                                }
                            }
                            // The next point is recorded here as well, because it can lie past the
                            // last column the loop visits.
                            points.add(nextPoint);
                            nextPoint.screenX = x2;
                            nextPoint.screenY = ny1;
                            nextPoint.extra = ny2;
                        }
                    }
                }
            }  //if index available.
        }

        // The line is drawn only if at least one segment was added.
        if (startX != null && endX != null) {
            canvas.drawPath(linePath, linePaint);
        }
        if (positive2ndChart && halfWay != null && endX != null) {
            float marginBottom = (float) getItemMaxY(columnCount, 1);
            float marginTop = (float) getItemMinY(columnCount, 1);
            // Closes the fill down to the lower band's bottom between endX and halfWay.
            fillPath.lineTo(endX, marginBottom);
            fillPath.lineTo(halfWay, marginBottom);
            fillPath.close();
            canvas.save();
            canvas.clipPath(fillPath);
            canvas.translate(0, marginTop);
            // The canvas is in content coordinates, so the bounds are shifted by scrollX to cover
            // the visible width. Their height equals the lower band's.
            backgroundDrawable.setBounds(deltaX, 0, getWidth()+deltaX, (int)getItemMaxY(columnCount, 1) - (int)getItemMinY(columnCount, 1));
            backgroundDrawable.draw(canvas);
            canvas.restore();
            canvas.drawPath(fillPath, borderPaint);
        }

        //Text

        for (x = segX; x <= viewWidth; x += itemWidth) {
            int index = -((x + deltaX) - (viewWidth >> 1)) / itemWidth;
            if(!isIndexAvaliable(index)){
                continue;
            }

            ChartPoint point = adapter.getPoint(index);
            float cx = x + deltaX;
            float cy1 = getItemYInView(columnCount, 0, point);
            float cy2 = getItemYInView(columnCount, 1, point);


            if (!point.missing) {
                float dx = (float) x - (viewWidth >> 1);
                // The factor is 0 at the view center and reaches 1 at one itemWidth away. It
                // drives both text color and dot size.
                float motionFactor = Math.abs(dx) > itemWidth ? 1.0f : Math.abs(dx) / itemWidth;

                textPaint.setColor(ViewUtil
                        .colorBlend(darkColor, lightColor, 1.0f - motionFactor));
                drawDesc(canvas, point.label, cx);

                // Example: with base 9 and circleScale 1.5, the center column gets 13.5 and a
                // column with factor 0.5 gets 11.25.
                float radius = dotRadiusBase
                        * (1 + (1 - motionFactor) * (circleScale - 1));
                dotDrawable.setBounds((int) (cx - radius),
                        (int) (cy1 - radius), (int) (cx + radius),
                        (int) (cy1 + radius));
                dotDrawable.draw(canvas);
                // Second-series dots and indicators appear only from the fill start rightward.
                if (positive2ndChart && halfWay != null && cx >= halfWay) {
                    dotDrawable.setBounds((int) (cx - radius),
                            (int) (cy2 - radius), (int) (cx + radius),
                            (int) (cy2 + radius));
                    dotDrawable.draw(canvas);
                }

                drawTextIndicator(canvas, point, index, 0, cx, cy1);

                if (positive2ndChart && halfWay != null && cx >= halfWay){
                    drawTextIndicator(canvas, point, index, 1, cx, cy2);
                }

            }
        }

        //把画面归零
        if(!needsScrollAdjust){
            // Runs on the first draw, or the first after smoothScrollToPosition. If no path was
            // built, the scroll returns to zero so index 0 is centered again.
            if (adapter.getItemCount() > 0) {
                if (linePath.isEmpty() && fillPath.isEmpty()) {
                    if (getScrollX() != 0) {
                        scrollTo(0, 0);
                    }
                }
            }
        }

        needsScrollAdjust = true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        flinging = true;
        // Leftmost scroll, which centers the last index. For example, 10 items with itemWidth 300
        // give -2700.
        int minX = (-itemWidth)
                * (adapter.getItemCount() - 1);
        int maxX = 0;
        // Cleared so that computeScroll snaps once the fling ends.
        touching = false;
        scroller.forceFinished(true);
        // Velocity is negated because a rightward swipe must lower scrollX.
        scroller.fling(getScrollX(), 0, -(int) velocityX, 0, minX,
                maxX, 0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps both indicator views sized, so drawTextIndicator has valid dimensions even before
        // any update.
        measureView(topIndicator.rootView);
        measureView(bottomIndicator.rootView);
	}

	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        // Hides indicators during the drag until a snap completes.
        flinging = true;
        this.getParent().requestDisallowInterceptTouchEvent(true);
        int minX = (-itemWidth)
                * (adapter.getItemCount() - 1);
        // Out-of-range steps clamp to minX or 0 instead of moving partway.
        if (getScrollX() + distanceX < minX) {
            scrollTo(minX, 0);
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

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        touching= false;
        for(ChartPoint point : points){
            // Zero coordinates are treated as not yet positioned.
            if(point.screenX!=0 && point.screenY!=0){
                float px = point.screenX - getScrollX();
                // A tap hits a point if it falls within half an itemWidth of the point's screen x.
                // The first hit is scrolled to center with Scroller's default duration.
                if(e.getX() > px - (itemWidth>>1) && e.getX() < px + (itemWidth>>1)){
                    scroller.startScroll(getScrollX(), 0, (int)(point.screenX - (getScrollX() + (getWidth()>>1))), 0);
                    break;
                }
            }
        }

        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(gestureDetector==null) {
            gestureDetector = new GestureDetector(getContext(), this);
        }
        // On ACTION_UP the detector reports handled only for a tap or a fling. After a plain drag
        // it returns false, so the switch below ends the touch and snaps.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching= false;
                snapToNearest();
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setAdapter(ChartDataAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setObserver(this);
            adapter.notifyDataSetChange(true);
        }
        postInvalidate();
    }

    public void setChartPadding(int chartPadding) {
        this.chartPadding = chartPadding;
    }

    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setTextGapExtra(int textGapExtra) {
        this.textGapExtra = textGapExtra;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public void setTextIndicatorListener(TextIndicatorListener textIndicatorListener) {
        this.textIndicatorListener = textIndicatorListener;
        // Lets the listener prepare both holders right away, with 0 for top and 1 for bottom.
        if(textIndicatorListener!=null){
            textIndicatorListener.onChartViewTextIndicatorInit(this, topIndicator, 0);
            textIndicatorListener.onChartViewTextIndicatorInit(this, bottomIndicator, 1);
        }
    }

    public void smoothScrollToPosition(int position) {
        needsScrollAdjust = false;
        stopPending = true;
        // The target scrollX is -position*itemWidth and is not clamped. Example: position 3 with
        // itemWidth 300 reaches -900 over 1000 ms.
        scroller.startScroll(getScrollX(), 0, -position * itemWidth - getScrollX(), 0, 1000);
        postInvalidate();
    }
}
