/*
 * Lays out visible children in one horizontal row packed against the right edge, with the first
 * child rightmost and each later child to its left, each centered vertically. onMeasure sums child
 * widths plus horizontal margins and takes the tallest child height, then uses these as the exact
 * size unless the parent already gave an exact spec. onLayout positions children only while
 * gravity is CENTER_VERTICAL, its initial value; for any other value it places nothing.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutFromRight extends ViewGroup {

    int gravity = Gravity.CENTER_VERTICAL;

    public LinearLayoutFromRight(Context context) {
        super(context);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get MarginLayoutParams so that XML margins are read and counted by
        // measure and layout.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int childWidth = child.getMeasuredWidth();
                width += childWidth;
                ViewGroup.LayoutParams originalParams = child.getLayoutParams();
                // Margins count only when the child's params are MarginLayoutParams; other
                // children add just their measured width.
                if(originalParams instanceof MarginLayoutParams) {
                    MarginLayoutParams lp = (MarginLayoutParams) originalParams;
                    width += lp.leftMargin + lp.rightMargin;
                }
                height = Math.max(height, child.getMeasuredHeight());
            }
        }

        // A spec that is not EXACTLY (AT_MOST or UNSPECIFIED) is replaced by the content size. For
        // example, children 40 and 60 wide, each with 8px left and right margins, give 40+16+60+16
        // = 132.
        super.onMeasure(
                (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec,
                (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int gr = this.gravity;
        if (gr == Gravity.CENTER_VERTICAL) {
            // Measured sizes are used instead of l..r, so positions are relative to this view's
            // own top-left corner.
            int vw = getMeasuredWidth();
            int vh = getMeasuredHeight();
            // w holds the width already taken from the right edge by earlier children, margins
            // included.
            int w = 0;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    ViewGroup.LayoutParams originalParams = child.getLayoutParams();
                    MarginLayoutParams lp = null;
                    int leftMargin = 0;
                    int rightMargin = 0;
                    if(originalParams instanceof MarginLayoutParams) {
                        lp = (MarginLayoutParams) originalParams;
                        leftMargin = lp.leftMargin;
                        rightMargin = lp.rightMargin;
                    }
                    // left holds the child's right edge. With vw 200, w 0 and rightMargin 8, the
                    // first child ends at 192; a 50-wide child spans 142..192, and with leftMargin
                    // 8, w becomes 66, so the next child ends at 200-66-8 = 126.
                    int left = vw - w - rightMargin;
                    // Shifting right by one halves the leftover height; odd leftovers round down,
                    // so vh 31 with a 20-tall child gives top 5.
                    int top = (vh - child.getMeasuredHeight())>>1;
                    child.layout(left - child.getMeasuredWidth(), top, left ,  child.getMeasuredHeight() + top);
                    w += leftMargin + rightMargin + child.getMeasuredWidth();
                }
            }
        }
    }

    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params default to WRAP_CONTENT in both directions with zero
        // margins.
        return new MarginLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Foreign params keep their width and height, but the margins start at zero.
        return new MarginLayoutParams(p);
    }


    public LinearLayoutFromRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutFromRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
