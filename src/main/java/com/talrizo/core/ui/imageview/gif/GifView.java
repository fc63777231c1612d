/*
 * Shows an animated image decoded from the raw resource that the app_src attribute names: every
 * constructor calls init, which builds a GifDrawable from that resource, sets it as the image and
 * starts its animation.
 */
package com.talrizo.core.ui.imageview.gif;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrizo.core.R;

public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
		init(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}
		// Nothing is decoded in the layout editor, and a missing app_src reads as resource id 0
		// and sets no image; any error while reading or decoding is swallowed, so the view is then
		// left as a plain ImageView.
		try {
			int resTag;
			TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.app);
			if ((resTag = typedArray.getResourceId(R.styleable.app_src, 0)) != 0) {
				AnimationDrawable drawable = new GifDrawable(getResources().openRawResource(resTag), true);
				setImageDrawable(drawable);
				drawable.start();
			}
			typedArray.recycle();

		} catch (Throwable e) {
		}
	}
}
