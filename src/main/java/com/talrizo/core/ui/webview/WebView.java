package com.talrizo.core.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A WebView that offers each move of a touch gesture to a listener first (as PullToRefreshImpl
 * does for lists): once the listener takes a move, the rest of the gesture is its own.
 */
public class WebView extends android.webkit.WebView {

    /**
     * x and y are the raw deltas of this move, totalX and totalY the summed absolute raw
     * distances; atTop and atBottom tell that the page moved vertically while scrolled to its top
     * or bottom. Returning true takes over the gesture.
     */
    public interface PreHandleEventListener {
        boolean onPreHandleEvent(MotionEvent event, float x, float y, float totalX, float totalY, boolean atTop, boolean atBottom);

        void onPreHandleEventEnd(MotionEvent event);
    }

    /** The listener under the name some screens give it. */
    public interface IWebViewPreHandleEventListener extends PreHandleEventListener {
    }

    private PreHandleEventListener preHandleListener;
    private float lastRawX, lastRawY, totalRawDx, totalRawDy;
    private boolean handledByListener;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPreHandleEventListener(PreHandleEventListener listener) {
        this.preHandleListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = evt.getRawX();
                lastRawY = evt.getRawY();
                totalRawDx = 0;
                totalRawDy = 0;
                handledByListener = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = evt.getRawX() - lastRawX;
                float dy = evt.getRawY() - lastRawY;
                lastRawX = evt.getRawX();
                lastRawY = evt.getRawY();
                totalRawDx += Math.abs(dx);
                totalRawDy += Math.abs(dy);
                if (preHandleListener != null) {
                    boolean moved = totalRawDy > 0;
                    boolean handled = preHandleListener.onPreHandleEvent(evt, dx, dy, totalRawDx, totalRawDy,
                            moved && !canScrollVertically(-1), moved && !canScrollVertically(1));
                    if (handled || handledByListener) {
                        handledByListener = true;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handledByListener && preHandleListener != null) {
                    handledByListener = false;
                    preHandleListener.onPreHandleEventEnd(evt);
                    evt.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(evt);
    }
}
