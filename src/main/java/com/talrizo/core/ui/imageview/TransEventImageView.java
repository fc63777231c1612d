/*
 * Swallows touches that land on bitmap pixels whose ARGB value is 0 and skips ImageView handling
 * for them; every other touch is dispatched normally.
 */
package com.talrizo.core.ui.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class TransEventImageView extends ImageView {

    public TransEventImageView(Context context) {
        super(context);
    }

    public TransEventImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TransEventImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the bitmap of a bitmap drawable or of a state list's current state; any other
     * drawable gives null, which turns the check off.
     */
    private Bitmap getCurrentBitmap() {
        Drawable drawable = getDrawable();
        if(drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)(drawable)).getBitmap();
        } else if(drawable instanceof StateListDrawable) {
            drawable = drawable.getCurrent();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            Bitmap bitmap = getCurrentBitmap();
            if (bitmap != null) {
                // View coordinates are used directly as bitmap coordinates, so the test matches
                // the drawn pixels only when the bitmap is shown unscaled at the origin.
                // Out-of-range coordinates make getPixel throw, and the catch falls back to normal
                // dispatch.
                if ( bitmap!=null && bitmap.getPixel((int) event.getX(), (int) event.getY())==0 ) {
                    return true;
                }
            }
        } catch ( Exception e ) {
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
