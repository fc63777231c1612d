/*
 * Declares an abstract PagerAdapter base with no members of its own, plus a package-private
 * FrameLayout subclass whose two XML-inflation constructors pass attributes and style straight
 * through to FrameLayout.
 */
package com.talrizo.core.ui.viewpager.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

public abstract class VPagerGridViewAdapter extends PagerAdapter {

    static class GridItem extends FrameLayout {
        public GridItem(Context context, AttributeSet attrs) {
            super(context,attrs);
        }
        public GridItem(Context context, AttributeSet attrs, int defStyle) {
            super(context,attrs,defStyle);
        }
    }
}
