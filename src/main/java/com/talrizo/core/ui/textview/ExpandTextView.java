/*
 * A text view that collapses itself to thresholdLines after its first full measure, then tells a
 * listener whether the text was cut (SHRINK) or already fit (ENOUGH). Calling expand() removes the
 * limit. setText and setThresholdLines start the check over by returning to UNKOWN with no line
 * limit. The setMaxLines override keeps currentMaxLines, which onMeasure uses to know it is seeing
 * the uncapped layout.
 */
package com.talrizo.core.ui.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.talrizo.core.R;
import com.talrizo.core.ui.textview.spannable.SpannableTextView;

public class ExpandTextView extends SpannableTextView {

    public static enum ExpandState{
        UNKOWN, EXPAND, ENOUGH, SHRINK;
    }

    public static interface OnStatusChangeListener{
        public void onStatusChange(ExpandState status);
    }

    private final int unlimitedLines = Integer.MAX_VALUE;

    /**
     * Mirrors the last value passed to setMaxLines, because onMeasure must know whether the layout
     * it just measured was uncapped.
     */
    private int currentMaxLines;

    ExpandState state = ExpandState.UNKOWN;

    private int thresholdLines = 3;

    private OnStatusChangeListener listener;

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandTextView(Context context) {
        super(context);
        init(context, null);
    }


    private void resetState(){
        state = ExpandState.UNKOWN;
        setMaxLines(unlimitedLines);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app);
            try{
                thresholdLines = a.getInt(R.styleable.app_expandMaxLines, 3);
            }catch (Exception e){}
            a.recycle();
        }
        resetState();
    }

    public void expand(){
        // Only a collapsed view can expand. ENOUGH and UNKOWN are left as they are, and the
        // listener is not notified.
        if (state==ExpandState.SHRINK) {
            state = ExpandState.EXPAND;
            setMaxLines(unlimitedLines);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The text is classified once per reset, and only while no line cap applies, so
        // getLineCount counts every wrapped line.
        if (state==ExpandState.UNKOWN && currentMaxLines==unlimitedLines) {
            int realLines = getLineCount();

            // A layout with no lines yet leaves the state UNKOWN, so a later measure tries again.
            if (realLines<=0) return;

            if (realLines>thresholdLines) {
                setMaxLines(thresholdLines);
                // Measures again so the view's height matches the collapsed line count.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                state=ExpandState.SHRINK;
                if (listener != null) listener.onStatusChange(state);
            }else {
                state=ExpandState.ENOUGH;
                if (listener != null) listener.onStatusChange(state);
            }
        }

    }

    public void setListener(OnStatusChangeListener listener){
        this.listener = listener;
    }

    @Override
    public void setMaxLines(int maxline) {
        this.currentMaxLines = maxline;
        super.setMaxLines(maxline);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Runs after the base setText so the new text is classified on the next measure with the
        // limit removed.
        resetState();
    }

    public void setThresholdLines(int thresholdLines){
        this.thresholdLines = thresholdLines;
        this.resetState();
    }
}
