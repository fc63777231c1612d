/*
 * Draws a bitmap stretched across a percentage of the view's width, starting from the left edge.
 * The bitmap and percent come from XML attributes through init or from the two setters, and each
 * setter schedules a redraw; onDraw reads both fields every frame.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.R;

public class BitmapProgressBar extends View {

    Bitmap bitmap;

    int percent;

    public BitmapProgressBar(Context context) {
        super(context);
        this.init(null);
    }

    /**
     * Any exception while reading the attributes is ignored, so a failure leaves the fields as
     * they were; unlike setPercent, the XML percent is not clamped here.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app, 0, 0);
            try {
                this.bitmap = BitmapFactory.decodeResource(this.getResources(), a.getResourceId(R.styleable.app_bitmapResId, 0));
                this.percent = a.getInt(R.styleable.app_percent, 0);
            } catch (Exception e) {
            }
            a.recycle();
        }

    }

    public BitmapProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public BitmapProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        this.srcRect.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        // The whole source bitmap is squeezed into the filled width rather than cropped: a 200 px
        // wide view at 25 percent gets a destination 200 * 25 / 100 = 50 px wide, using integer
        // division.
        this.dstRect.set(0, 0, w * this.percent / 100, h);

        canvas.drawBitmap(this.bitmap, srcRect, dstRect, null);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.postInvalidate();
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(percent, 100));
        this.postInvalidate();
    }

    /**
     * Allocated once and reused by every draw.
     */
    Rect srcRect = new Rect(), dstRect = new Rect();
}
