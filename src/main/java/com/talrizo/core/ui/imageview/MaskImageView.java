/*
 * Draws the loaded image as its parent does, then draws a mask bitmap over it with DST_IN, so
 * image pixels survive only where the mask is opaque, faded by the mask's alpha. The mask comes
 * from the maskImageResource attribute or from the two setters. init gives the view its own
 * hardware layer so the mask blends only with this view's pixels.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.talrizo.core.R;

public class MaskImageView extends LazyLoadingImageView {

    /**
     * While null, onDraw draws exactly as the parent does.
     */
    private Bitmap maskBitmap;

    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PorterDuffXfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public MaskImageView(Context context) {
        super(context);

        init(null);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Set before any drawing so the DST_IN blend works against this view's own layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app, 0, 0);
            try {
                // A missing attribute yields id 0, and any failure during decoding is swallowed
                // inside setMaskImageResource.
                setMaskImageResource(a.getResourceId(R.styleable.app_maskImageResource, 0));
            } catch (Exception e) {
            }
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap != null) {
            canvas.drawColor(Color.TRANSPARENT);
        }
        // Runs the parent drawing, including its corner erase when a radius is set, before the
        // mask is applied.
        super.onDraw(canvas);


        if (maskBitmap != null) {
            // The whole mask is scaled into the padded content area; a 100x100 mask on a 200x200
            // view with padding 10 maps to (10,10,190,190).
            srcRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            dstRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

            // reset also clears the anti-alias flag given in the constructor, so each flag is set
            // again.
            maskPaint.reset();
            maskPaint.setAntiAlias(true);
            maskPaint.setFilterBitmap(true);
            maskPaint.setDither(true);
            maskPaint.setXfermode(maskXfermode);
            canvas.drawBitmap(maskBitmap, srcRect, dstRect, maskPaint);
            maskPaint.setXfermode(null);
        }
    }

    public void setMaskImageBitmap(Bitmap maskBitmap) {
        // The view is not invalidated, so a new mask shows on the next draw; null removes masking.
        this.maskBitmap = maskBitmap;
    }

    public void setMaskImageResource(int resource) {
        try {
            // If decoding throws, the previous mask stays in place.
            setMaskImageBitmap(BitmapFactory.decodeResource(getResources(), resource));
        } catch (Exception e) {
        }
    }
}
