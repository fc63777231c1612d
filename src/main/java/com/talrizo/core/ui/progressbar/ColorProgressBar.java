/*
 * Fills a rectangle in one paint colour from the left edge across a percentage of the view's
 * width. The percent and colour come from XML in init or from setPercent and setColor, which call
 * invalidate and so must run on the UI thread.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.R;

public class ColorProgressBar extends View {

    Paint paint = new Paint();

    float percent;

    public ColorProgressBar(Context context) {
        super(context);
        this.init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app, 0, 0);
            try {
                // The percent is read as an int and is not clamped here, unlike setPercent; any
                // exception while reading is ignored.
                this.percent = a.getInt(R.styleable.app_percent, 0);
                this.paint.setColor(a.getColor(R.styleable.app_foreground, 0xFF00FF00));
            } catch (Exception e) {
            }
            a.recycle();
        }

    }

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public ColorProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        // Float arithmetic keeps fractional percents until the final cast: a 300 px view at 40.5
        // percent gives 121.5, truncated to a rectangle 121 px wide.
        rect.set(0, 0, (int)(w * this.percent / 100f), h);

        canvas.drawRect(rect, this.paint);
    }

    public void setColor(int color) {
        this.paint.setColor(color);
        this.invalidate();
    }


    public void setPercent(float percent) {
        this.percent = Math.max(0, Math.min(percent, 100));
        this.invalidate();
    }

    Rect rect = new Rect();
}
