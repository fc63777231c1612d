/*
 * Maps each point's value onto the view height between minValue and maxValue and spreads the
 * points across the width in equal steps of width / (pointCount - 1). onDraw computes those sizes,
 * builds a closed path along the curve and back over the bottom edge, then clips to it and draws
 * bgDrawable. Drawing also writes each point's screen position into its ChartPoint, after which
 * the listener runs once per setDatas call so callers can place things at those positions.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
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
 * Area chart whose points are joined by cubic curves; the area below the curve is filled with a drawable.
 */
public class ChartView extends View {
    /**
     * Called from the first onDraw after each setDatas, once the ChartPoint screen positions are
     * filled in.
     */
    public interface ChartLayoutListener{
        void layout(ChartView cv);
    }

    /** The layout listener under the name some screens give it. */
    public interface ChartListener extends ChartLayoutListener {
        void onChartDrawn(ChartView chartView);

        @Override
        default void layout(ChartView cv) {
            onChartDrawn(cv);
        }
    }
    List<ChartPoint> datas = new ArrayList<ChartPoint>();
    ChartLayoutListener listener;

    Path path = new Path();

    Paint fillPaint = new Paint();
    Paint textPaint = new Paint();
    Paint markerPaint = new Paint();
    Drawable bgDrawable;

    /**
     * The bounds start at opposite extremes so the first value seen sets both. setDatas only
     * widens them, so an earlier range stays in place unless setYRegion replaces it.
     */
    float minValue=Float.MAX_VALUE;
    float maxValue=-Float.MAX_VALUE;
    int pointCount = 11;
    float viewWidth;
    float viewHeight;
    float itemWidth;
    int itemMinHeight;

    boolean layoutDone = false;

    public float[] getItemXYInView(int position) {
        float[] xy = new float[2];
        getItemXYInView(position, xy);
        return xy;
    }

    /**
     * y runs from viewHeight - itemMinHeight at minValue up to 0 at maxValue. Height 200,
     * itemMinHeight 14, range 30 to 31 and value 30.5 give 200 - 14 - 186 * 0.5 = 93. The sizes
     * used are the ones onDraw last set, so before the first draw x is 0.
     */
    public void getItemXYInView(int position, float xy[]) {
        ChartPoint cp = datas.get(position);
        xy[0] = itemWidth*position;
        // Equal bounds would divide by zero, so every point sits on the lowest line instead.
        if (this.maxValue==this.minValue) {
            xy[1] = viewHeight - itemMinHeight;
        }else {
            xy[1] = viewHeight - itemMinHeight - (viewHeight - itemMinHeight) * (cp.value - minValue) / (maxValue - minValue);
        }
    }

    float[] pointBuffer = new float[2];

    public void init(Context context, AttributeSet attrs) {
        // Keeps the lowest value 7dp above the bottom edge.
        itemMinHeight=ViewUtil.dipToPx(context, 7);

        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xff000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ViewUtil.dipToPx(getContext(), 16));
        markerPaint.setColor(0xff0000ff);

        bgDrawable = getResources().getDrawable(R.drawable.chart_bg0);

        if (isInEditMode()) {
            List<ChartPoint> tmpList = new ArrayList<ChartPoint>();
            for (int i=0;i<11;i++){
                ChartPoint cp = new ChartPoint();
                cp.primaryValue = (float) (120 + Math.random() * 5);
                cp.value = (float) (30 + Math.random() * 1);
                tmpList.add(cp);
            }
            setDatas(tmpList);
        }
    }

    public ChartView(Context context) {
        super(context);
        init(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }



    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        canvas.drawColor(0xffffffff);

        // A segment needs at least two points. maxValue equal to -MAX_VALUE also catches bounds
        // never set.
        if ((datas.size()<2) || (pointCount<2) || maxValue==-Float.MAX_VALUE)return;

        viewWidth = getWidth();
        viewHeight = getHeight();
        // Width 500 with pointCount 11 gives 50px per step; with fewer points than pointCount, the
        // curve stops short of the right edge.
        itemWidth = viewWidth / (pointCount-1);


        fillPaint.reset();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(false);

        path.reset();

        for (int i=0;i<datas.size();i++) {
            getItemXYInView(i, pointBuffer);
            float cx = pointBuffer[0];
            float cy = pointBuffer[1];
            ChartPoint curcp = datas.get(i);
            curcp.screenX = cx;
            curcp.screenY = cy;

            if (i<datas.size()-1) {
                getItemXYInView(i+1, pointBuffer);
                float ncx = pointBuffer[0];
                float ncy = pointBuffer[1];
                float xsw = ncx - cx;
                // Control points sit at one and two thirds of the step, held at the start and end
                // heights, which gives a flat tangent at each point: between x 0 and 50 they fall
                // at about 16.7 and 33.3.
                float c1x = cx + xsw/3;
                float c2x = cx + xsw*2/3;

                if (i==0){
                    path.moveTo(cx, cy);
                }
                path.cubicTo(
                        c1x, cy,
                        c2x, ncy,
                        ncx, ncy
                );
            }
        }
        // Drops to the bottom edge below the last point, runs back along the bottom to below the
        // first, and closes the shape, enclosing the area under the curve.
        getItemXYInView(datas.size()-1, pointBuffer);
        path.lineTo(pointBuffer[0], viewHeight);
        getItemXYInView(0, pointBuffer);
        path.lineTo(pointBuffer[0], viewHeight);
        path.close();

        canvas.save();
        canvas.clipPath(path);
        // The drawable spans the whole view, but the clip leaves only the part under the curve.
        bgDrawable.setBounds(0, 0, getWidth(), getHeight());
        bgDrawable.draw(canvas);
        canvas.restore();

        if (!layoutDone && listener!=null) {
            listener.layout(this);
        }
        layoutDone = true;

    }


    public void setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    /**
     * Copies the references into the internal list. A null list empties the chart and sets
     * pointCount to 0, which onDraw treats as nothing to draw.
     */
    public void setDatas(List<ChartPoint> datas) {
        this.datas.clear();
        if (datas!=null){
            for (ChartPoint cp: datas){
                this.datas.add(cp);
                this.minValue = Math.min(cp.value, this.minValue);
                this.maxValue = Math.max(cp.value, this.maxValue);
            }
        }
        pointCount = datas != null ? datas.size() : 0;
        layoutDone = false;
        postInvalidate();
    }



    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    public void setListener(ChartLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * setDatas overwrites this with the list size, so call it afterwards to keep a fixed number of
     * slots.
     */
    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }
    public void setYRegion(float minValue, float maxValue){
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
