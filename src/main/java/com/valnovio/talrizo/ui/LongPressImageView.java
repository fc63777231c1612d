/*
 * An image view that turns a held touch into repeated press actions. A down touch resets the
 * listener and starts the repeat runnable. The runnable keeps firing until the finger lifts, moves
 * too far, the view detaches or cancelPress runs. Each of these only sets flags that the next run
 * checks. The listener gets this view's id with every call.
 */
package com.valnovio.talrizo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class LongPressImageView extends AppCompatImageView {

    private int downX, downY;
    /**
     * Both flags start true, so the repeat runnable does nothing until a down touch clears them.
     */
    private boolean cancelled = true, released = true;
    private PressListener pressListener = null;
    /** Between cancelPress and restorePress touches are ignored. */
    private boolean paused = false;

    /** The press action, at once and then every 150 ms while the press lasts. */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (released || cancelled || pressListener == null) return;
            pressListener.preformPressAction(getId());
            postDelayed(this, 150);
        }
    };

    public LongPressImageView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event is consumed here and super is never called, so onTouchEvent and any click
        // listener on this view never receive it.
        if (paused) return true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                released = false;
                cancelled = false;
                if (pressListener != null) {
                    pressListener.preformReset(getId());
                }
                // Removing any pending run first keeps a single repeat chain, even if a new down
                // arrives before the old chain stopped. Posting runs the first action on the next
                // loop turn.
                removeCallbacks(repeat);
                post(repeat);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!cancelled) {
                    // Moving more than 50 px along either axis cancels the repeat for this touch.
                    // From a down at (10, 10), a move to (70, 20) gives 60 > 50, which cancels it.
                    if (Math.abs(downX - x) > 50 || Math.abs(downY - y) > 50) {
                        cancelled = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The runnable sees released on its next run and stops rescheduling itself.
                released = true;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both flags are set so that a repeat run still queued exits without acting.
        released = true;
        cancelled = true;
    }

    /** Ends the press in progress and ignores touches until restorePress. */
    public void cancelPress() {
        paused = true;
        released = true;
        cancelled = true;
        removeCallbacks(repeat);
    }

    public void restorePress() {
        paused = false;
    }

    public void setPressListener(PressListener pressListener) {
        this.pressListener = pressListener;
    }

    public LongPressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongPressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static interface PressListener {
        public void preformReset(int id);
        public void preformPressAction(int id);
    }

}
