/*
 * Draws a progress arc or wedge that starts at twelve o'clock and sweeps progress / max * 360
 * degrees. Stroke width, colour, stroke or fill style, max, initial progress and the wedge flag
 * are read from XML in init; without attributes the Paint keeps its defaults. setProgress and
 * setProgressColor call invalidate, so they belong on the UI thread.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talrizo.core.R;

public class CircleProgressBar extends View {

    Paint paint;
    RectF bounds = new RectF();

    private float max = 100;
    private float progress;
    private boolean useCenter = false;

    public CircleProgressBar(Context context) {
        super(context);
        this.paint = new Paint();
        this.init(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.init(context, attrs);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        this.init(context, attrs);
    }

    void init(Context context, AttributeSet attrs){
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
            this.max = a.getFloat(R.styleable.app_max, 100);
            this.progress = a.getFloat(R.styleable.app_progress, 0);
            int stoke = a.getDimensionPixelSize(R.styleable.app_stokeWidth, 2);
            this.paint.setStrokeWidth(stoke);
            int color = a.getColor(R.styleable.app_progressColor, 0xFF000000);
            this.paint.setColor(color);
            this.paint.setAntiAlias(true);
            this.paint.setDither(true);
            // A progressStyle of 1, which is also the default, draws only the outline; any other
            // value fills the shape.
            this.paint.setStyle(a.getInt(R.styleable.app_progressStyle, 1) == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
            this.useCenter = a.getBoolean(R.styleable.app_useCenter, false);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of zero or less draws nothing, and this also keeps the sweep from dividing by it.
        if (this.max>0) {
            // The radius leaves room for the stroke so the arc stays inside the view: a 100 by 80
            // view with a 4 px stroke gives (80 - 4 - 1) >> 1 = 37.
            int r = (int) (Math.min(this.getWidth(), this.getHeight()) - this.paint.getStrokeWidth() - 1) >> 1;
            int cx = this.getWidth() >> 1;
            int cy = this.getHeight() >> 1;
            bounds.left = cx - r;
            bounds.right = cx + r;
            bounds.top = cy - r;
            bounds.bottom = cy + r;
            Log.v("lanxz", "onDraw : progress:" + this.progress);
            // An angle of -90 points straight up, so progress 25 of max 100 sweeps 90 degrees
            // clockwise to three o'clock.
            canvas.drawArc(this.bounds, -90, (this.progress/this.max) * 360, this.useCenter, this.paint);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        Log.v("lanxz", "progress:" + progress);
        this.invalidate();
    }

    public void setProgressColor(int color){
        this.paint.setColor(color);
        this.invalidate();
    }

}
