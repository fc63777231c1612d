/*
 * Places points inside the padding, with the highest value at the top padding and the lowest value
 * itemMinHeight above the bottom padding. In autoFixMode the step between points comes from the
 * padded width at draw time. A positive itemWidth attribute switches to staticMode, where the step
 * is fixed and onMeasure sizes the width to fit the data. onDraw fills under a straight-segment
 * line, strokes the open line and centers dotBitmap on the last point, then calls the listener
 * once per setDatas.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Area chart with straight line segments, an optional stroke and a dot bitmap on the last point.
 */
public class ChartView2 extends View {

    public ChartView2(Context context) {
        super(context);
        init(context, null);
    }

    public ChartView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChartView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    List<ChartPoint> datas = new ArrayList<ChartPoint>();
    Path fillPath = new Path();
    Path strokePath = new Path();
    Paint linePaint = new Paint();
    Drawable bgDrawable;
    Bitmap dotBitmap;
    float minValue = Float.MAX_VALUE;
    float maxValue = -Float.MAX_VALUE;
    int pointCount = 11;
    float viewWidth;
    float viewHeight;
    float itemWidth;
    int itemMinHeight;
    /**
     * Set from the itemWidth attribute in init; nothing else in this class changes it.
     */
    ChartMode mode = ChartMode.autoFixMode;
    ChartView2LayoutListener listener;

    /**
     * Returns the internal list itself, so changes to it alter the next draw but leave the value
     * bounds and pointCount as they were.
     */
    public List<ChartPoint> getDatas() {
        return datas;
    }

    float[] pointBuffer = new float[2];

    boolean layoutDone = false;

    public void getItemXYInView(int position, float xy[]) {
        ChartPoint cp = datas.get(position);
        xy[0] = getPaddingLeft() + itemWidth * position;
        if (this.maxValue == this.minValue) {
            xy[1] = viewHeight - getPaddingBottom() - itemMinHeight;
        } else {
            // Height 200, padding 10 top and bottom, itemMinHeight 14: the minimum lands at 176
            // and the maximum at 176 - 166 = 10, the top padding.
            xy[1] = viewHeight - getPaddingBottom() - itemMinHeight - (viewHeight - getPaddingBottom() - getPaddingTop() - itemMinHeight) * (cp.value - minValue) / (maxValue - minValue);
        }
    }

    public void init(Context context, AttributeSet attrs) {
        itemMinHeight = ViewUtil.dipToPx(context, 7);

        // Reads the item width, the fill drawable (default chart_bg0), an optional dot bitmap, the
        // line color (default opaque white) and the stroke width (default 1dp); the array is
        // recycled once read.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.app);
        itemWidth = ta.getDimension(R.styleable.app_itemWidth, 0);
        bgDrawable = getResources().getDrawable(ta.getResourceId(R.styleable.app_drawable, R.drawable.chart_bg0));
        // -1 marks the attribute as absent, which leaves dotBitmap null so no dot is drawn.
        int dotBitmapResId = ta.getResourceId(R.styleable.app_dotBitmap, -1);
        if (dotBitmapResId != -1) {
            dotBitmap = BitmapFactory.decodeResource(getResources(), dotBitmapResId);
        }
        int lineColor = ta.getColor(R.styleable.app_lineColor, 0xffffffff);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        float strokeWidth = ta.getDimension(R.styleable.app_stokeWidth, ViewUtil.dipToPx(getContext(), 1));
        linePaint.setStrokeWidth(strokeWidth);
        ta.recycle();
        if (itemWidth > 0) {
            mode = ChartMode.staticMode;
        }
        if (isInEditMode()) {
            List<ChartPoint> tmpList = new ArrayList<ChartPoint>();
            for (int i = 0; i < 11; i++) {
                ChartPoint cp = new ChartPoint();
                cp.primaryValue = (float) (120 + Math.random() * 5);
                cp.value = (float) (30 + Math.random() * 1);
                tmpList.add(cp);
            }
            setDatas(tmpList);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // maxValue below minValue means no bounds were ever set, since they start at MAX_VALUE and
        // -MAX_VALUE; equal bounds still draw as a flat line.
        if ((datas.size() < 2) || (pointCount < 2) || maxValue < minValue) {
            return;
        }

        viewWidth = getWidth();
        viewHeight = getHeight();
        if (mode == ChartMode.autoFixMode) {
            // Width 300 with 10px padding on each side and 11 points gives 28px per step;
            // staticMode keeps the width read in init.
            itemWidth = (viewWidth - getPaddingLeft() - getPaddingRight()) / (pointCount - 1);
        }

        linePaint.setAntiAlias(true);
        linePaint.setDither(false);

        fillPath.reset();
        strokePath.reset();

        // Holds the end of the last segment, which is the last point, for placing the dot.
        float lx = 0f;
        float ly = 0f;
        for (int i = 0; i < datas.size(); i++) {
            getItemXYInView(i, pointBuffer);
            float cx = pointBuffer[0];
            float cy = pointBuffer[1];
            ChartPoint curcp = datas.get(i);
            curcp.screenX = cx;
            curcp.screenY = cy;

            if (i < datas.size() - 1) {
                getItemXYInView(i + 1, pointBuffer);
                float ncx = pointBuffer[0];
                float ncy = pointBuffer[1];

                if (i == 0) {
                    fillPath.moveTo(cx, cy);
                    strokePath.moveTo(cx, cy);
                }
                // Both paths follow the same points, but only fillPath is later closed down to the
                // baseline, so the stroke draws just the line.
                fillPath.lineTo(ncx, ncy);
                strokePath.lineTo(ncx, ncy);
                lx = ncx;
                ly = ncy;
            }
        }
        getItemXYInView(datas.size() - 1, pointBuffer);
        // The baseline is the top of the bottom padding, not the bottom edge of the view.
        fillPath.lineTo(pointBuffer[0], viewHeight - getPaddingBottom());
        getItemXYInView(0, pointBuffer);
        fillPath.lineTo(pointBuffer[0], viewHeight - getPaddingBottom());
        fillPath.close();

        canvas.save();
        canvas.clipPath(fillPath);
        bgDrawable.setBounds(0, 0, getWidth(), getHeight());
        bgDrawable.draw(canvas);
        canvas.restore();

        if (linePaint != null) {
            canvas.drawPath(strokePath, linePaint);
        }
        if (dotBitmap != null) {
            // Shifting by half the bitmap size centers it on the point: a 12px-wide dot starts 6px
            // to the left.
            canvas.drawBitmap(dotBitmap, lx - (dotBitmap.getWidth() >> 1), ly - (dotBitmap.getHeight() >> 1), null);
        }
        // setDatas clears layoutDone, so the listener runs on the first draw of each data set,
        // after screenX and screenY are filled.
        if (!layoutDone && listener != null) {
            listener.layout(this);
        }
        layoutDone = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In static mode the width follows the number of points and the fixed item width.
        if (mode == ChartMode.staticMode && (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)) {
            // Eleven points, itemWidth 20 and 8px padding on each side give ceil(10 * 20) + 8 + 8
            // = 216, raised to the suggested minimum if that is larger; with one point or none,
            // only the padding counts.
            int measuredWidth = datas.size() > 1 ? (int) Math.ceil((datas.size() - 1) * itemWidth) + getPaddingLeft() : getPaddingLeft();
            measuredWidth = Math.max(getSuggestedMinimumWidth(), measuredWidth + getPaddingRight());
            // Passed on as EXACTLY so View.onMeasure keeps this width.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public void setDatas(List<ChartPoint> datas) {
        this.datas.clear();
        if (datas != null) {
            for (ChartPoint cp : datas) {
                this.datas.add(cp);
                // The bounds only widen across calls, so a smaller data set keeps the earlier
                // range unless setYRegion replaces it.
                this.minValue = Math.min(cp.value, this.minValue);
                this.maxValue = Math.max(cp.value, this.maxValue);
            }
        }
        pointCount = datas != null ? datas.size() : 0;
        layoutDone = false;

        // In staticMode the measured width depends on the point count, so a layout pass is needed
        // before the redraw.
        if (mode == ChartMode.autoFixMode) {
            postInvalidate();
        } else {
            requestLayout();
            postInvalidate();
        }
    }


    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    public void setListener(ChartView2LayoutListener listener) {
        this.listener = listener;
    }

    /**
     * The next setDatas overwrites this with the list size.
     */
    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public void setYRegion(float minValue, float maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    enum ChartMode {
        autoFixMode,
        staticMode
    }

    public interface ChartView2LayoutListener {
        void layout(ChartView2 cv);
    };
}
