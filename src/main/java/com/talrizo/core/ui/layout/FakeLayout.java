/*
 * A FrameLayout whose child layout pass can be vetoed: when a LayoutGuard is set and its canLayout
 * returns false, onLayout returns without positioning children, so they keep the bounds from the
 * previous pass.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FakeLayout extends FrameLayout {

    LayoutGuard listener;

    public interface LayoutGuard {
        public boolean canLayout();
    }


    public FakeLayout(Context context) {
        super(context);
    }

    public FakeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LayoutGuard getListener() {
        return listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(listener != null) {
            // With no guard set, layout always proceeds exactly as in a plain FrameLayout.
            if(!listener.canLayout()) {
                return ;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setListener(LayoutGuard listener) {
        this.listener = listener;
    }
}
