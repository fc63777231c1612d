/*
 * A FrameLayout whose layout pass a listener can veto. While canLayout returns false, onLayout
 * returns early and the children keep their last positions. With no listener set, it lays out as
 * usual.
 */
package com.valnovio.talrizo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FakeLayoutContainer extends FrameLayout {
	
	public static interface LayoutListener {
		public boolean canLayout();
	}

	LayoutListener listener;

	public LayoutListener getListener() {
		return listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// canLayout is asked on every layout pass, not just once.
		if (listener != null && !listener.canLayout()) {
			return;
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	public void setListener(LayoutListener listener) {
		this.listener = listener;
	}

	public FakeLayoutContainer(Context context) {
		super(context);
	}

	public FakeLayoutContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FakeLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
