/*
 * Draws expanding rings from the view's centre in a continuous loop. Each ring's radius and color
 * are updated in computeScroll from the time since its start. computeScroll then calls
 * postInvalidate while the view is attached, so every draw schedules the next one. When all rings
 * have finished, three new ones start 200 ms apart. onDraw strokes each ring as a circle.
 */
package com.valnovio.talrizo.module.user.equipment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.util.ViewUtil;

import java.util.LinkedList;

public class ScaleSearchView extends View {

    /**
     * One ring. radius and color are recomputed every frame, and startTime may lie in the future
     * so the ring starts later.
     */
    static class Ripple{
        long duration;
        long startTime;
        int startColor;
        int endColor;
        int color;
        float radius;

        Ripple() {
            startTime = System.currentTimeMillis();
        }
    }

    Paint paint = new Paint();

    /**
     * Set while in a window. Clearing it stops the redraw loop after detach.
     */
    boolean attached;
    LinkedList<Ripple> ripples = new LinkedList<>();

    public ScaleSearchView(Context context) {
        super(context);
        init(context, null);
    }

    public ScaleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScaleSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private Ripple createRipple() {
        Ripple ripple = new Ripple();
        ripple.radius = 0f;
        ripple.startColor = 0xff444444;
        ripple.endColor = 0xffffffff;
        ripple.duration = 1800;
        return ripple;
    }

    private void init(Context context, AttributeSet attrs) {
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Rings grow to half the larger side. For 400x300 this is 200.
        int maxRadius = Math.max(getWidth(), getHeight()) >> 1;
        long time = System.currentTimeMillis();
        // Going backwards lets remove(i) drop a ring without skipping the next one.
        for(int i = ripples.size() - 1; i >= 0; i--) {
            Ripple ripple = ripples.get(i);
            // A ring 900 ms into its 1800 ms run gets t=0.5, f=-0.5, so ip=0.75. With maxRadius
            // 200 that is a radius of 150.
            float ip = getInterpolation(ripple.duration, time - ripple.startTime);
            ripple.radius = ip * maxRadius;
            // The blend weight falls from 1 at the start to 0 at the end.
            ripple.color = ViewUtil.colorBlend(ripple.startColor, ripple.endColor, 1 - ip);
            // A ring reaches maxRadius only when its time is up. In a zero-size view maxRadius is
            // 0, so every ring is dropped and recreated on each pass.
            if (ripple.radius>=maxRadius) {
                ripples.remove(i);
            }
        }
        // Later rings start 200 and 400 ms in the future. Until then they interpolate to 0 and sit
        // at radius 0.
        if (ripples.size()==0) {
            Ripple ripple = createRipple();
            ripple.startTime = time;
            ripples.add(ripple);
            ripple = createRipple();
            ripple.startTime = time + 200;
            ripples.add(ripple);
            ripple = createRipple();
            ripple.startTime = time + 400;
            ripples.add(ripple);
        }
        if (attached) postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Starts the loop again, since computeScroll only posts while attached.
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() >>1;
        int cy = getHeight() >>1;
        for(Ripple ripple : ripples) {
            paint.setColor(ripple.color);
            canvas.drawCircle(cx, cy, ripple.radius, paint);
        }
    }

    /**
     * Gives 0 before the start, and 1 at or after the duration because time is clamped. A zero
     * duration also gives 0.
     */
    private float getInterpolation(long duration, long time){
        if(time < 0){
            return 0;
        }
        time = time > duration ? duration : time;

        if (duration == 0) {
            return 0;
        }
        // ease-out: 1 - (t - 1)^2
        float f = (float) time / duration - 1;
        return 1 - f * f;
    }

}
