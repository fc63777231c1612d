/*
 * A draggable horizontal slider made of a track, a fill up to progress (0 to 100) and an optional
 * thumb bitmap centred on the progress point. onDraw computes thumbBounds, and onTouchEvent uses
 * them to decide whether a press grabs the thumb. Move events then shift progress by the drag
 * distance and post the new value to the listener. onMeasure takes the thumb's height when the
 * parent leaves the height open.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil;

public class SeekBar extends View {

    /**
     * Called on the UI thread through post after a drag changes progress; setProgress does not
     * call it.
     */
    public static interface ProgressChangeListener {
        void onProgressChange(float progress);
    }

    Bitmap thumb;

    Paint progressPaint = new Paint(), bgPaint = new Paint();

    float progress;

    int progressHeight;

    Rect thumbSrcRect = new Rect(), thumbBounds = new Rect();

    float touchX;

    /**
     * Progress after the previous move event, used to skip redraws and callbacks when a move
     * changes nothing.
     */
    float lastProgress;

    ProgressChangeListener listener;

    public SeekBar(Context context) {
        super(context);

        this.init(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.bgPaint.setStyle(Paint.Style.FILL);
        this.progressPaint.setStyle(Paint.Style.FILL);
        if (attrs != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.app, 0, 0);

            int thumbId = a.getResourceId(R.styleable.app_seekBarThumb, -1);

            if (thumbId != -1) {
                Drawable drawable = context.getResources().getDrawable(thumbId);
                if (drawable instanceof BitmapDrawable) {
                    this.setThumb(((BitmapDrawable)drawable).getBitmap());
                }
            }
            this.setProgressHeight((int)a.getDimension(R.styleable.app_seekBarProgressHeight, ViewUtil.dipToPx(this.getContext(), 2)));

            int color = a.getColor(R.styleable.app_seekBarColor, 0xFFEBEBEC);
            this.setProgressBgColor(color);
            this.setProgressColor(0xFFFFDD00);

            a.recycle();
        }

        // Shows the bar at 70 percent in the layout editor preview.
        if (this.isInEditMode()) {
            this.setProgress(70);
        }
    }

    public float getProgress() {
        return this.progress;
    }

    /**
     * Both track ends are inset by half the thumb width, so the thumb centred on the progress
     * point stays inside the padding at 0 and 100 percent.
     */
    int getProgressLeft() {
        return this.getPaddingLeft() + (this.thumb == null ? 0 : (this.thumb.getWidth()>>1));
    }

    int getProgressRight() {
        return this.getWidth() - this.getPaddingRight() - (this.thumb == null ? 0 : (this.thumb.getWidth()>>1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = this.getHeight();

        if (h==0) {return;}
        int left = this.getProgressLeft();
        int top = (h - this.progressHeight)>>1;
        int right = this.getProgressRight();
        int bottom = (h + this.progressHeight)>>1;

        // With a width of 200, no padding and a 40 px thumb, the track runs from 20 to 180, and
        // progress 50 puts the thumb centre at 160 * 50 / 100 + 20 = 100.
        int progressX = (int)((float)(right - left) * this.progress/100) + left;

        canvas.drawRect(left, top, right, bottom, this.bgPaint);

        canvas.drawRect(left, top, progressX, bottom, this.progressPaint);

        if (this.thumb != null) {
            this.thumbSrcRect.set(0, 0, this.thumb.getWidth(), this.thumb.getHeight());
            // The thumb is scaled down to fit the view height and keeps its aspect ratio: a 40 by
            // 60 thumb in a 30 px tall view is drawn 20 by 30.
            int height = Math.min(this.thumb.getHeight(), h);
            int width = height * this.thumb.getWidth()/this.thumb.getHeight();
            this.thumbBounds.set(progressX - (width>>1), ((h-height)>>1), progressX + (width>>1), (h + height)>>1);
            canvas.drawBitmap(this.thumb, this.thumbSrcRect, this.thumbBounds, null);
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes exactly the thumb's height only when the height mode is UNSPECIFIED;
        // every other mode keeps the parent's spec.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && this.thumb != null) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(this.thumb.getHeight(), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int dimension;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.touchX = event.getX();
                dimension = ViewUtil.dipToPx(this.getContext(), 10);
                // A press counts only within 10 dp of the thumb as last drawn; returning false on
                // a down event means this view receives no further events of that gesture.
                if ((event.getX()+dimension >= this.thumbBounds.left && event.getX()-dimension <= this.thumbBounds.right)
                        &&
                        (event.getY()+dimension >= this.thumbBounds.top && event.getY()-dimension <= this.thumbBounds.bottom))
                {
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float diff = event.getX() - this.touchX;
                int w = this.getProgressRight() - this.getProgressLeft();
                // The drag distance becomes a percent of the track width, so 16 px on a 160 px
                // track is 10 percent.
                float percentDiff = diff/w*100f;
                // integer division: progress moves in whole percent steps
                percentDiff = Math.round(percentDiff*100)/100;
                this.progress += percentDiff;
                if (this.progress <0) {
                    this.progress = 0;
                }
                if (this.progress > 100) {
                    this.progress = 100;
                }
                // touchX moves only when progress actually changes, so slow drags of under one
                // percent per event add up until they reach a whole percent instead of being lost.
                if (this.lastProgress != this.progress) {
                    this.invalidate();
                    this.touchX = event.getX();

                    // The posted runnable reads the progress field when it runs, so the listener
                    // sees the value current at that moment.
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onProgressChange(progress);
                            }
                        }
                    });
                }
                this.lastProgress = this.progress;

                return true;

        }
        return super.onTouchEvent(event);
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The value is not clamped and the listener is not notified; postInvalidate allows this to be
     * called from any thread.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        this.postInvalidate();
    }

    public void setProgressBgColor(int progressBgColor) {
        this.bgPaint.setColor(progressBgColor);
        this.postInvalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressPaint.setColor(progressColor);
        this.postInvalidate();
    }

    public void setProgressHeight(int progressHeight) {
        this.progressHeight = progressHeight;
        this.postInvalidate();
    }

    /**
     * requestLayout is used rather than only a redraw, because onMeasure and the track insets
     * depend on the thumb size.
     */
    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
        this.requestLayout();
    }
}
