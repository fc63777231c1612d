/*
 * A vertical header whose height is set from code through setHeightReal. onMeasure forces that
 * exact height, and a weighted empty View at the top absorbs the spare height. The content
 * FrameLayout below keeps its wrap-content height, so the content stays against the bottom edge
 * and is revealed upward as the height grows.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class HeaderImpl extends LinearLayout {

    private FrameLayout contentContainer;
    private int heightReal = 0;

    public int getHeightReal() {
        return heightReal;
    }

    public HeaderImpl(Context context) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        this.addView(new View(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        contentContainer = new FrameLayout(context);

        LinearLayout.LayoutParams lp1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.addView(contentContainer, lp1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, and at the initial heightReal of 0 the header
        // measures zero tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightReal, MeasureSpec.EXACTLY));
    }

    public void setContent(View contentView, FrameLayout.LayoutParams layoutParams, LayoutParams containerLayoutParams) {
        this.contentContainer.removeAllViews();
        this.contentContainer.addView(contentView, layoutParams);
        // A null containerLayoutParams keeps the container's current params, which are
        // MATCH_PARENT by WRAP_CONTENT and bottom-centered unless replaced earlier.
        if(containerLayoutParams != null) {
            this.contentContainer.setLayoutParams(containerLayoutParams);
        }
        requestLayout();
    }

    public void setHeightReal(int heightReal) {
        this.heightReal = heightReal;
        this.requestLayout();
    }


}
