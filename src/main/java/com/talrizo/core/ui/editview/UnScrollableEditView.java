package com.talrizo.core.ui.editview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that never scrolls its own text: it grows with its lines, and the page around it
 * does the scrolling.
 */
public class UnScrollableEditView extends EditText {

    public UnScrollableEditView(Context context) {
        super(context);
    }

    public UnScrollableEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnScrollableEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, 0);
    }
}
