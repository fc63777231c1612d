/*
 * Frame layout that keeps a width:height ratio: onMeasure swaps one incoming spec for an exact
 * size derived from the other spec's size, then lets FrameLayout measure its children against the
 * pair.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talrizo.core.R;

public class RatioLayout extends FrameLayout {
	// width:height
	private float whRatio = 1;
	private boolean widthPrefer = true;

	public RatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RatioLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public RatioLayout(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.app);

			try {
				// With attributes present but whRatio unset the ratio becomes 0, which onMeasure
				// treats as square; without attributes the field default of 1 also gives a square.
				whRatio = typedArray.getFloat(R.styleable.app_whRatio, 0);
				widthPrefer = typedArray.getBoolean(R.styleable.app_widthPrefer, true);
			} catch (Exception e) {
			}

			typedArray.recycle();
		}
	}

	public float getWhRatio() {
		return whRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (widthPrefer) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = width;
			if (whRatio != 0) {
				// Rounds up: width 301 with ratio 1.5 gives ceil(200.67) = 201.
				height = (int) Math.ceil(width / whRatio);
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int width = height;
			if (whRatio != 0) {
				width = (int) Math.ceil(height * whRatio);
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setWhRatio(float whRatio) {
		// Only a changed ratio triggers a new layout pass.
		if (this.whRatio != whRatio) {
			this.whRatio = whRatio;
			requestLayout();
		}
	}
}
