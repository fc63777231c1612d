/*
 * A vertical footer whose height is set from code rather than by its content. onMeasure always
 * forces heightReal as an exact height. The content container sits at the top at its wrap-content
 * height, and a weighted filler View below it takes whatever height remains. setHeightReal changes
 * the height and requests layout; setContent replaces the container's views, while addContent
 * appends to them.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class FooterImpl extends LinearLayout {

    private LinearLayout contentContainer;
    private int heightReal = 0;

    public int getHeightReal() {
        return heightReal;
    }

    public void addContent(View contentView) {
        LinearLayout.LayoutParams contentLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.contentContainer.addView(contentView, contentLp);
    }

    public FooterImpl(Context context) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);

        contentContainer = new LinearLayout(context);

        LinearLayout.LayoutParams lp1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(contentContainer, lp1);


        LinearLayout.LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        this.addView(new View(context), lp2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, and with heightReal at its initial 0 the footer
        // measures zero tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightReal, MeasureSpec.EXACTLY));
    }

    public void setContent(View contentView) {
        this.contentContainer.removeAllViews();
        addContent(contentView);
    }


    public void setHeightReal(int heightReal) {
        this.heightReal = heightReal;
        this.requestLayout();
    }


}
