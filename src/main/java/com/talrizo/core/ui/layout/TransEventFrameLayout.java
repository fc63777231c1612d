/*
 * A FrameLayout that swallows touches landing on empty pixels of its bitmap background. On
 * ACTION_DOWN it scales the touch point from view coordinates to bitmap coordinates and reads that
 * pixel. If the pixel value is 0 (transparent black), it reports the event as consumed without
 * dispatching it to children or to its own handlers. Any other pixel, any other action, or a
 * background that is not a bitmap goes through normal dispatch.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TransEventFrameLayout extends FrameLayout {
    public TransEventFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TransEventFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TransEventFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the bitmap of a BitmapDrawable background, or the bitmap of the current state's
     * drawable for a StateListDrawable; any other background yields null, which turns the check
     * off.
     */
    private Bitmap getCurrentBitmap() {
        Drawable bg = getBackground();
        if(bg instanceof BitmapDrawable) {
            return ((BitmapDrawable)bg).getBitmap();
        } else if(bg instanceof StateListDrawable){
            Drawable current = bg.getCurrent();
            if(current instanceof BitmapDrawable) {
                return ((BitmapDrawable)current).getBitmap();
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception, such as getPixel rejecting coordinates outside the bitmap at the right or
        // bottom edge, falls through to normal dispatch.
        try {
            Bitmap bmp = getCurrentBitmap();
            if(bmp != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The point is scaled proportionally, so a 200px-wide view over a 100px-wide
                // bitmap maps x 150 to 75.
                int x = (int) (ev.getX() / getWidth() * bmp.getWidth());
                int y = (int) (ev.getY() / getHeight() * bmp.getHeight());
                int pixel = bmp.getPixel(x, y);
                if(pixel == 0) {
                    return true;
                }
            }
        }catch(Exception e) {}

        return super.dispatchTouchEvent(ev);
    }
}
