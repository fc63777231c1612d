/*
 * Subclass of the overscroll ScrollView that only adds the three standard view constructors, so it
 * can be inflated from XML or created in code.
 */
package com.talrizo.core.ui.scrollview;

import android.content.Context;
import android.util.AttributeSet;

import com.talrizo.core.ui.scrollview.overscroll.ScrollView;

public class OverScrollScrollView extends ScrollView {

	public OverScrollScrollView(Context context) {
		super(context);
	}

	public OverScrollScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverScrollScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
		super(context, attrs, defStyle);
	}

}
