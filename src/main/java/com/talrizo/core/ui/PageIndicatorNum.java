/*
 * Shows the page position as centered text of the form "current / total", counting pages from 1.
 */
package com.talrizo.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PageIndicatorNum extends FrameLayout {

    private TextView textView;
    private int pageSize;
    private int currentItem = 0;

	public PageIndicatorNum(Context context) {
		super(context);
        initView();
	}

    public PageIndicatorNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PageIndicatorNum(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // In the layout editor the view stays empty and textView remains null.
        if(isInEditMode()){
            return;
        }
        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // Text is white and 12sp by default; setTextColor and setTextSize override it.
        textView.setTextColor(0xffffffff);
        textView.setTextSize(12);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(textView, layoutParams);
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        // Example: item 0 of 5 shows "1 / 5".
        textView.setText((this.currentItem+1) + " / " + pageSize);
    }

    public void setPageSize(int pageSize) {
        // Only stored; the text changes on the next setCurrentItem, so set the page count first.
        this.pageSize = pageSize;
    }

    public void setTextColor(int colorInt) {
        textView.setTextColor(colorInt);
    }

    public void setTextSize(float textSize) {
        textView.setTextSize(textSize);
    }
}
