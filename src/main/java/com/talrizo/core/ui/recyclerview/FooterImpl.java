/*
 * Holds footer content at the start of its layout with a weight-1 spacer after it, and forces its
 * own size along the scroll axis to a stored length, so the owner sets how much footer shows by
 * calling setLengthReal. setOrientation records which axis onMeasure fixes and swaps the two
 * children's layout params to match that axis.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

class FooterImpl extends LinearLayout {

    public FooterImpl(Context context) {
        super(context);

        setOrientation(VERTICAL);

        // The container is added before the spacer, so content stays at the start and the weighted
        // spacer takes whatever length is left over once the content is measured.
        this.contentContainer = new LinearLayout(context);
        addView(this.contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this.spacer = new View(context);
        addView(this.spacer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Appends after any earlier content; setContent clears the container first.
     */
    public void addContent(View bv) {
        this.contentContainer.addView(bv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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

    public void setContent(View bv) {
        this.contentContainer.removeAllViews();
        addContent(bv);
    }

    /**
     * Negative lengths clamp to zero, e.g. -12 becomes 0, and requestLayout makes onMeasure apply
     * the new size.
     */
    public void setLengthReal(int length) {
        this.length = length < 0 ? 0 : length;
        requestLayout();
    }

    /**
     * Only the children's layout params and the axis flag change here; the LinearLayout
     * orientation set in the constructor is not touched.
     */
    public void setOrientation(boolean horizontal) {
        if ((this.horizontal = horizontal)) {
            this.spacer.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            this.contentContainer.setLayoutParams(lp);
        } else {
            this.spacer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.contentContainer.setLayoutParams(lp);
        }
    }

    private int length = 0;
    private boolean horizontal = false;

    private LinearLayout contentContainer;
    private View spacer;
}
