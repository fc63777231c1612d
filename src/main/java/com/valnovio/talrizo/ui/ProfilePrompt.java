/*
 * Draws a prompt bubble from four bitmaps: left and right caps at the edges, a middle piece
 * centered at centerX, and a stretch bitmap filling the gaps on both sides, then a grey caption
 * centered near the bottom. setPrompt stores the text and center, sets the layout width, and asks
 * for relayout and redraw. onDraw reuses the shared srcRect and dstRect fields for every piece.
 * Drawing is skipped while any bitmap is null.
 */
package com.valnovio.talrizo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valnovio.talrizo.R;
import com.talrizo.core.util.ViewUtil;

public class ProfilePrompt extends View {
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Bitmap middleBitmap;
    private Bitmap stretchBitmap;

    /**
     * Horizontal center of the middle piece in view pixels; zero or less means half the width, and
     * onDraw writes that fallback back here.
     */
    private int centerX;

    Paint textPaint = new Paint();
    private String text = "xxx";

    private int padding;

    public ProfilePrompt(Context context) {
        super(context);
        init(context);
    }

    public ProfilePrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProfilePrompt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        try {
            leftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_prompt_left);
            rightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_prompt_right);
            middleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_prompt_middle);
        stretchBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_prompt_stretch);
        } catch (Throwable e){
            // drawing is skipped while any bitmap is missing
        }

        textPaint.setTextSize(ViewUtil.spToPx(context, 13.0F));
        textPaint.setColor(Color.rgb(128, 128, 128));
        padding = ViewUtil.dipToPx(context, 4.0F);

        setMinimumHeight(ViewUtil.dipToPx(context, 31.0F));
    }

    /**
     * getLayoutParams() is dereferenced, so layout params must already be set, as they are once
     * the view sits in a parent layout.
     */
    public void setPrompt(String text, int width, int centerX) {
        this.text = text;
        this.centerX = centerX;
        getLayoutParams().width = width;
        requestLayout();
        postInvalidate();
    }

    /**
     * Reused by every drawBitmap call in onDraw, so no Rect is allocated per frame.
     */
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(leftBitmap==null || rightBitmap==null || middleBitmap==null || stretchBitmap == null){
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // Width 300 with centerX 0 gives c = 150; because the fallback is stored, a later width
        // change keeps 150 until setPrompt passes a positive center.
        if (centerX <= 0) {
            centerX = width >> 1;
        }
        int c = centerX;

        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = leftBitmap.getWidth();
        srcRect.bottom = leftBitmap.getHeight();
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = leftBitmap.getWidth();
        dstRect.bottom = height;
        canvas.drawBitmap(leftBitmap, srcRect, dstRect, null);


        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = rightBitmap.getWidth();
        srcRect.bottom = rightBitmap.getHeight();
        dstRect.left = width-rightBitmap.getWidth();
        dstRect.top = 0;
        dstRect.right = width;
        dstRect.bottom = height;
        canvas.drawBitmap(rightBitmap, srcRect, dstRect, null);

        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = middleBitmap.getWidth();
        srcRect.bottom = middleBitmap.getHeight();
        // A 40-pixel middle piece at c = 150 spans 130 to 170; with an odd width the >>1 drops a
        // pixel.
        dstRect.left = c-(middleBitmap.getWidth()>>1);
        dstRect.top = 0;
        dstRect.right = c+(middleBitmap.getWidth()>>1);
        dstRect.bottom = height;
        canvas.drawBitmap(middleBitmap, srcRect, dstRect, null);

        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = stretchBitmap.getWidth();
        srcRect.bottom = stretchBitmap.getHeight();
        dstRect.left = leftBitmap.getWidth();
        dstRect.top = 0;
        // The +1 makes the left stretch reach one pixel into the middle piece, ending at 131 in
        // the example.
        dstRect.right = (c-(middleBitmap.getWidth()>>1))+1;
        dstRect.bottom = height;
        canvas.drawBitmap(stretchBitmap, srcRect, dstRect, null);

        // srcRect still holds the stretch bounds from the previous draw, so only dstRect changes;
        // this stretch starts at 169, one pixel inside the middle piece.
        dstRect.left = (c+(middleBitmap.getWidth()>>1))-1;
        dstRect.top = 0;
        dstRect.right = width-rightBitmap.getWidth();
        dstRect.bottom = height;
        canvas.drawBitmap(stretchBitmap, srcRect, dstRect, null);

        float len = textPaint.measureText(text);
        // x centers the measured text width; y is the text baseline, two paddings (8dp) above the
        // bottom edge.
        canvas.drawText(text, (width-(int)len)>>1, height-padding-padding, textPaint);

    }
}
