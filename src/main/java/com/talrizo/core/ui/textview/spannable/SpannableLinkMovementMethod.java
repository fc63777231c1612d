/*
 * A link movement method that runs a ClickableSpan on finger up and highlights it on finger down.
 * On a SpannableTextView it sets consumeTouch, so that view claims only touches that land on a
 * span. Other actions are passed to the framework Touch handler.
 */
package com.talrizo.core.ui.textview.spannable;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpannableLinkMovementMethod extends LinkMovementMethod {

    /**
     * One shared instance; the class keeps no per-widget state, since all per-touch data goes to
     * the widget.
     */
    private static final SpannableLinkMovementMethod instance = new SpannableLinkMovementMethod();

    public static SpannableLinkMovementMethod getInstance() {
        return instance;
    }
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates by removing padding and adding the
            // current scroll before the text offset is looked up.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // When spans overlap at this offset, only the first one returned is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // A touch outside any span clears the highlight and releases the touch, so the view
            // reports it unhandled and parents may take it.
            if (link.length == 0) {
                Selection.removeSelection(buffer);
                if (widget instanceof SpannableTextView) {
                    ((SpannableTextView)widget).consumeTouch = false;
                }
                return false;
            }

            // The click fires only on finger up, and consumeTouch is cleared because the gesture
            // has ended.
            if (action == MotionEvent.ACTION_UP) {
                link[0].onClick(widget);
                if (widget instanceof SpannableTextView) {
                    ((SpannableTextView)widget).consumeTouch = false;
                }
                return true;
            } else if (action == MotionEvent.ACTION_DOWN) {
                // On finger down, selecting the span's range draws it highlighted, and
                // consumeTouch keeps the rest of the gesture in this view.
                Selection.setSelection(buffer,
                        buffer.getSpanStart(link[0]),
                        buffer.getSpanEnd(link[0]));
                if (widget instanceof SpannableTextView) {
                    ((SpannableTextView)widget).consumeTouch = true;
                }

                return true;
            }
        }
        return Touch.onTouchEvent(widget, buffer, event);
    }
}
