/*
 * Mirrors the footer layout the other way round: a weighted spacer comes first and a content frame
 * last, with gravity toward the bottom or right edge. Content therefore stays pinned to the end
 * nearest the list while the stored length grows or shrinks. onMeasure forces the size along the
 * scroll axis to that length, and setOrientation picks the axis and realigns the frame and
 * gravity.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class HeaderImpl extends LinearLayout {
    public HeaderImpl(Context context) {
        super(context);

        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // Added before the frame so the frame keeps the bottom place and the spacer absorbs the
        // rest, e.g. with a length of 80 px and 24 px of content the spacer gets 56 px.
        this.spacer = new View(context);
        addView(this.spacer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        this.contentFrame = new FrameLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(this.contentFrame, lp);
    }

    public int getLength() {
        return this.length;
    }

    // The size along the scroll axis is always forced to the current length.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.horizontal) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(this.length, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(this.length, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Replaces any earlier content; the caller's params decide where the view sits inside the
     * frame.
     */
    public void setContent(View bv, FrameLayout.LayoutParams lp) {
        this.contentFrame.removeAllViews();
        this.contentFrame.addView(bv, lp);
    }

    /**
     * Clamps negatives to zero and relayouts so onMeasure uses the new length.
     */
    public void setLengthReal(int length) {
        this.length = length < 0 ? 0 : length;
        requestLayout();
    }

    /**
     * Horizontal mode pins content to the right edge and centers it vertically; vertical mode pins
     * it to the bottom, centered horizontally.
     */
    public void setOrientation(boolean horizontal) {
        if ((this.horizontal = horizontal)) {
            this.spacer.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            this.contentFrame.setLayoutParams(lp);
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            this.spacer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            this.contentFrame.setLayoutParams(lp);
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
    }

    private int length = 0;
    private boolean horizontal = false;

    private View spacer;
    private FrameLayout contentFrame;
}
