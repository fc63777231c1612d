/*
 * Draws one horizontal bar divided into steps of given sizes, with a divider at each boundary
 * between steps and a fill for overall progress. setStepMax copies the sizes and caches their sum
 * in totalMax, which onDraw uses to scale step units to pixels. setProgress gives how many steps
 * are complete plus the amount reached inside the next one.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiStepProgressBar extends View {

    List<Long> steps = new ArrayList<>();
    int dividerWidth = 1;

    Paint dividerPaint = new Paint();
    Paint progressPaint = new Paint();

    /**
     * Count of fully completed steps; every step before this index adds its whole size to the
     * filled length.
     */
    int currentStep;

    /**
     * Amount reached inside the step at index currentStep, in the same units as the step sizes.
     */
    long progressValue;

    float totalMax;

    public MultiStepProgressBar(Context context) {
        super(context);
        this.init(context, null);
    }

    public MultiStepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public MultiStepProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.app);
            this.setProgressColor(ta.getColor(R.styleable.app_multiStepProgressColor, 0xFFEFC94C));
            this.setDividerColor(ta.getColor(R.styleable.app_multiStepDividerColor, 0xFF696A6D));
            this.setDividerWidth((int) (ta.getDimension(R.styleable.app_multiStepDividerWidth, ViewUtil.dipToPx(context, 1))));
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int sw = getWidth();
        int x;
        // The divider is centred on the step boundary. For odd widths the extra pixel falls to the
        // right of the boundary: a width of 3 gives 3>>1 = 1, so the rectangle spans x-1 to x+2.
        int divOffset = this.dividerWidth >> 1;
        // Despite its name, pixelMax sums step units here and is only scaled to pixels in the
        // final drawRect.
        int cumulative = 0, pixelMax = 0;
        for(int i=0; i<steps.size(); i++) {
            long step = steps.get(i);
            cumulative += step;
            if (i<currentStep) {pixelMax += step;}
            // no divider after the last step
            if (i==steps.size()-1) {continue;}
            // With steps of 30, 50 and 20 on a 200 px view, totalMax is 100 and dividers land at x
            // = 60 and x = 160.
            x = (int)((float)cumulative/ this.totalMax*sw);

            canvas.drawRect(x - divOffset, 0, x - divOffset + this.dividerWidth, this.getHeight(), this.dividerPaint);
        }

        // Continuing that example, setProgress(2, 10) gives 30 + 50 + 10 = 90 units, capped at
        // totalMax, so the fill is 90 / 100 * 200 = 180 px wide.
        pixelMax = (int)Math.min((int)(pixelMax + progressValue), totalMax);
        canvas.drawRect(0, 0, (float)pixelMax/this.totalMax*sw, this.getHeight(), this.progressPaint);
    }

    public void setDividerColor(int color) {
        this.dividerPaint.setColor(color);
        this.postInvalidate();
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        this.postInvalidate();
    }

    public void setProgress(int step, long value) {
        this.currentStep = step;
        this.progressValue = value;
        this.postInvalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressPaint.setColor(progressColor);
        this.postInvalidate();
    }

    public void setStepMax(List<Long> steps) {
        this.steps.clear();
        // A null list leaves no steps and a totalMax of zero.
        if (steps != null) {
            this.steps.addAll(steps);
        }
        this.totalMax = 0;
        for(long s : this.steps) {
            this.totalMax += s;
        }
        this.postInvalidate();
    }
}
