/*
 * Animates a filled circle whose radius moves from a start value to an end value, growing or
 * shrinking, by redrawing itself every frame. Callers set the center, color, both radii and
 * options, then call start. Each onDraw reports progress to the listener, optionally fades the
 * paint, steps the radius by the linear or the accelerated rule, and posts another redraw until
 * the radius equals the end value.
 */
package com.valnovio.talrizo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class OvalScaleUpAnimationView extends View {

    Paint paint = new Paint();
    int duration = 250;

    int startRadius;
    int endRadius;

    int centerX;
    int centerY;
    int currentRadius;
    long startTime;

    float progressFraction = 1.0f;

    AnimationListener listener;
    boolean enableAlpha = false;
    boolean accelerate = false;

    public OvalScaleUpAnimationView(Context context) {
        super(context);
        init(context, null);
    }

    public OvalScaleUpAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OvalScaleUpAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void updateAccelerated() {
        if (endRadius > currentRadius) {
            // 放大
            progressFraction = (System.currentTimeMillis() - startTime) / 1000f;
            currentRadius = (int) (progressFraction * progressFraction * progressFraction * endRadius);

            currentRadius = Math.min(endRadius, currentRadius);
        }
        else if (endRadius < currentRadius) {
            // 收缩
            progressFraction = (System.currentTimeMillis() - startTime) / 1000f;
            // The shrink factor is applied to the already reduced radius each frame, so it
            // compounds, and the int conversion rounds it down. The clamp stops it at endRadius.
            currentRadius *= (1 - progressFraction * progressFraction * progressFraction);
            currentRadius = Math.max(endRadius, currentRadius);
        }
    }

    public void updateLinear() {
        // Each step moves toward the end by elapsed/duration of the remaining gap. From 0 toward
        // 100 with duration 250, 50 ms gives 20, then 100 ms gives 20 + 0.4 * 80 = 52.
        int nextRadius = currentRadius + (int)((System.currentTimeMillis() - startTime)*1f/duration*(endRadius-currentRadius));
        currentRadius = endRadius >= currentRadius ? Math.min(endRadius, nextRadius) : Math.max(endRadius, nextRadius);
    }

    public void start() {
        progressFraction = 0.0f;
        // Without start, startTime stays 0 and the first step jumps straight to the end value.
        startTime = System.currentTimeMillis();
        postInvalidate();
    }

    public void init(Context context, AttributeSet attrs) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentRadius < endRadius) {
            // Fraction is computed before the step: the share of endRadius still to cover. It is 1
            // at radius 0 and falls toward 0, so with alpha enabled the circle fades out as it
            // grows.
            float   fraction = (endRadius-currentRadius)*1f/(endRadius);
            if (listener!=null) {
                listener.onAnimationRun(fraction);
            }
            if (enableAlpha) {
                paint.setAlpha((int)(fraction*255));
            }
            if (accelerate) {
                updateAccelerated();
            }
            else {
                updateLinear();
            }
            // onAnimationEnd fires on the frame that reaches endRadius. The next onDraw finds the
            // radii equal, takes neither branch and stops posting redraws.
            if (currentRadius==endRadius) {
                if (listener!=null) {
                    listener.onAnimationEnd();
                }
            }
            postInvalidate();
        } else if (currentRadius > endRadius) {
            // 收缩
            float   fraction = (startRadius-currentRadius)*1f/(startRadius);
            if (listener!=null) {
                listener.onAnimationRun(fraction);
            }
            if (enableAlpha) {
                paint.setAlpha((int)(fraction*255));
            }
            if (accelerate) {
                updateAccelerated();
            }
            else {
                updateLinear();
            }
            if (currentRadius==endRadius) {
                if (listener!=null) {
                    listener.onAnimationEnd();
                }
            }
            postInvalidate();
        }

        canvas.drawCircle(centerX, centerY, currentRadius, paint);
    }

    public void setAccelerate(boolean a) {
        this.accelerate = a;
    }

    public void setAnimationListener(AnimationListener l) {
        this.listener = l;
    }

    public void setCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnableAlpha(boolean b) {
        this.enableAlpha = b;
    }

    public void setRadiusEnd(int endRadius) {
        this.endRadius = endRadius;
    }

    public void setRadiusStart(int radius) {
        // The current radius is reset too, so the next animation starts from this value.
        this.currentRadius = this.startRadius = radius;
    }

    public static interface AnimationListener {
        public void onAnimationEnd();
        public void onAnimationRun(float r);
    }



}
