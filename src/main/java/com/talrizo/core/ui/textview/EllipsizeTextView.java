/*
 * Multi-line ellipsis for a text view. On the first measure after each setText, it measures the
 * full text. If the text wraps past thresholdLines, it cuts the text at the end of the last
 * allowed line and removes characters until the text plus "..." fits. The result is reported once
 * through OnTextMeasureListener. The shortened text is set only on the base class, so getText
 * still returns the full original. measureState keeps the work to one pass until setText or
 * setThresholdLines starts it again.
 */
package com.talrizo.core.ui.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrizo.core.R;
import com.talrizo.core.ui.textview.spannable.SpannableTextView;

/**
 * 多行省略.注意:需要onMeasure调整一次显示多行的内容.
 */
public class EllipsizeTextView extends SpannableTextView {

    public static interface OnTextMeasureListener{
        public void onTextMeasure(int realLines, int visibleLines);
    }

    public static enum MeasureState{UNKOWN, FIXED};

    private final int unlimitedLines = Integer.MAX_VALUE;

    /**
     * Default of 3 lines; when inflated from XML it is replaced by the ellipsizeMaxLines attribute
     * if that is present.
     */
    private int thresholdLines = 3;

    OnTextMeasureListener textMeasureListener;

    private  CharSequence text;

    private TextView.BufferType bufferType = TextView.BufferType.NORMAL;

    /**
     * UNKOWN means the next onMeasure must recompute the ellipsis; FIXED means the shortened text
     * is already in place and measuring can pass straight to the base class.
     */
    MeasureState measureState = MeasureState.UNKOWN;


    public EllipsizeTextView(Context context) {
        super(context);
        init(context, null);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app);
            try{
                thresholdLines = a.getInt(R.styleable.app_ellipsizeMaxLines, 3);
            }catch (Exception e){ }
            a.recycle();
        }
    }

    @Override
    public CharSequence getText() {
        // Falls back to the base text until this class's setText has stored a value.
        if (text==null) return super.getText();
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureState==MeasureState.UNKOWN) {
            int threshold = thresholdLines;
            // Lifting the limit first makes getLineCount report the true wrapped count, not one
            // capped by an earlier pass.
            setMaxLines(unlimitedLines);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int realLines = getLineCount();

            if (realLines>threshold) {
                setMaxLines(threshold);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // Offset just past the last character that fits on the allowed lines; with a
                // threshold of 3 this is the end of line index 2.
                int lineEnd = getLayout().getLineEnd(threshold-1);

                //如果截断文本后面是空格,那么无法获知准确的"Ellipsize显示完成"

                CharSequence subsequence = text.subSequence(0, lineEnd);

                while (subsequence!=null && subsequence.length()>0 && subsequence.subSequence(subsequence.length()-1, subsequence.length()).toString().trim().length()==0) {
                    subsequence = subsequence.subSequence(0, subsequence.length()-1);
                }

                // curPos counts how many characters are cut from the end. For a 40-character
                // prefix whose "..." still wraps onto a fourth line, each pass remeasures with 40,
                // 39, 38 … characters until it fits or the prefix runs out.
                int curPos = 0;
                while (true) {
                    CharSequence charSequence = subsequence.subSequence(0, subsequence.length() - (curPos) );
                    CharSequence ellipsizeText;
                    // Styled input is rebuilt with SpannableStringBuilder so its spans survive the
                    // appended dots; plain input is joined as a String.
                    if (charSequence instanceof Spanned) {
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(charSequence);
                        stringBuilder.append("...");
                        ellipsizeText = stringBuilder;
                    } else {
                        ellipsizeText = charSequence.toString() + "...";
                    }
                    // Calling super.setText skips this class's override, so the stored full text
                    // and the measuring state stay untouched.
                    super.setText(ellipsizeText, bufferType);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    curPos++;
                    if (getLineCount() <= threshold || curPos >= subsequence.length()) {
                        break;
                    }
                }
            }
            // Visible lines are the smaller count: 5 real lines with a threshold of 3 reports (5,
            // 3), and 2 real lines reports (2, 2).
            if (textMeasureListener!=null) textMeasureListener.onTextMeasure(realLines, Math.min(threshold, realLines));
            measureState = MeasureState.FIXED;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setOnTextMeasureListener(OnTextMeasureListener listener){
        this.textMeasureListener = listener;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        this.bufferType = type;
        this.text = text;
        this.measureState = MeasureState.UNKOWN;
        super.setText(text, type);
    }

    public void setThresholdLines(int thresholdLines){
        this.thresholdLines = thresholdLines;
        // Going through the overridden setText resets measureState, so the next layout ellipsizes
        // the full text again with the new limit.
        setText(text);
        this.requestLayout();
    }
}
