/*
 * RelativeLayout that ViewHolderAdapter wraps around each item view when decoration is enabled.
 * Every constructor routes through init, which leaves the layout unchanged.
 */
package com.talrizo.core.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ItemDecorView extends RelativeLayout {

    public ItemDecorView(Context context) {
        super(context);
        init(context, null);
    }

    public ItemDecorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ItemDecorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

    }

}
