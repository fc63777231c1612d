/*
 * A radio button that ignores taps on fully transparent pixels of its background bitmap, so only
 * the visible shape reacts.
 */
package com.talrizo.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioButton;

public class TransEventRadioButton extends RadioButton {
	public TransEventRadioButton(Context context) {
		super(context);
	}

	public TransEventRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransEventRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Handles a plain bitmap or a state list's current bitmap; any other background gives null and
	 * normal handling.
	 */
	private Bitmap getCurrentBitmap() {
		Drawable drawable = this.getBackground();
		if(drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else if(drawable instanceof StateListDrawable) {
			drawable = drawable.getCurrent();
			if(drawable instanceof BitmapDrawable) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		try {
			Bitmap bitmap = getCurrentBitmap();
			if(bitmap != null) {
				// Scales view coordinates to bitmap ones, e.g. a touch at x 150 on a 200-wide view
				// over a 100-wide bitmap reads pixel x 75. A point outside the bitmap throws and
				// falls through to normal dispatch.
				int pixel = bitmap.getPixel(
						(int)(e.getX() / this.getWidth() * bitmap.getWidth()),
						(int)(e.getY() / this.getHeight() * bitmap.getHeight())
				);
				// Only a pixel value of exactly 0 matches, and the event is then consumed without
				// the button reacting.
				if(pixel==Color.TRANSPARENT) {
					return true;
				}
			}
		}catch(Exception ex){
		}
		return super.dispatchTouchEvent(e);
	}
}
