/*
 * Extends the AndroidX sliding pane so that, once setDisableOpenGesture(true) is called, a drag
 * cannot open a closed pane, while an open pane can still be dragged shut.
 */
package com.talrizo.core.ui.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlidingPaneLayout extends androidx.slidingpanelayout.widget.SlidingPaneLayout{


    boolean wasOpen;
    boolean disableOpenGesture = false;

    public SlidingPaneLayout(Context context) {
        super(context);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The open state is captured only on ACTION_DOWN, so every later event of the same
            // gesture is judged by the state the gesture started in, even after the pane begins to
            // move.
            wasOpen = isOpen();
        }
        // 关闭状态下禁用手势打开时,不拦截触摸事件
        if ((!wasOpen && this.disableOpenGesture)) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }



    public void setDisableOpenGesture(boolean disableOpenGesture){
        this.disableOpenGesture = disableOpenGesture;
    }


}
