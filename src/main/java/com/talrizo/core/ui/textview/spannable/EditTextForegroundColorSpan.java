/*
 * A foreground-color span that remembers the exact text it covers, plus an arbitrary payload.
 * Together these let such chunks act as whole tokens inside an EditText. buildSpannable makes a
 * colored chunk, and insertSpan places it at the cursor without splitting another chunk.
 * fixEditTextSpan, run after edits, deletes any chunk that was shortened and restores any chunk
 * whose content changed.
 */
package com.talrizo.core.ui.textview.spannable;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

public class EditTextForegroundColorSpan extends ForegroundColorSpan{

    /**
     * The text this span must cover; its length sets the span's range and is the reference for
     * fixEditTextSpan.
     */
    String text;
    Object extra;

    int getTextLength(){
        return text!=null?text.length():0;
    }

    public EditTextForegroundColorSpan(String text, int color) {
        super(color);
        this.text = text;
    }

    public static final SpannableString buildSpannable(String text, int color, Object extra){
        EditTextForegroundColorSpan span = new EditTextForegroundColorSpan(text, color);
        span.setExtra(extra);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(span, 0, span.getTextLength(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static final void fixEditTextSpan(EditText editText) {
        Editable editable = editText.getText();
        EditTextForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), EditTextForegroundColorSpan.class);
        if (spans != null) {
            boolean mod = false;
            for(EditTextForegroundColorSpan span: spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                CharSequence charSequence = editable.subSequence(spanStart, spanEnd);
                // A chunk shorter than its recorded text was partly deleted, so all of it goes. A
                // 5-character chunk cut to 4 by one backspace disappears.
                if (spanEnd-spanStart<span.getTextLength()) {
                    editable.replace(spanStart, spanEnd, "");
                    mod = true;
                } else if (charSequence==null || !charSequence.toString().equals(span.text)){
                    SpannableString spannableString = new SpannableString(span.text);
                    spannableString.setSpan(span, 0, span.getTextLength(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    editable.replace(spanStart, spanEnd, spannableString);
                    mod = true;
                }
            }
            if (mod) editText.invalidate();
        }

    }

    public static final void insertSpan(EditText editText, SpannableString spannableString) {
        Editable editable = editText.getText();

        // The later end of the selection is used, so with a range selected the chunk goes after it
        // instead of replacing it.
        int insertIndex = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        // 避免在EditTextForegroundColorSpan里面插入另外的EditTextForegroundColorSpan
        EditTextForegroundColorSpan[] spans = editable.getSpans(insertIndex, insertIndex, EditTextForegroundColorSpan.class);
        if (spans!=null) {
            for (EditTextForegroundColorSpan span : spans) {
                // A span starting exactly at the caret means the caret sits at its edge, so the
                // search stops there. Otherwise the caret is moved past the end of the span that
                // contains it.
                if(editable.getSpanStart(span)==insertIndex) break;
                insertIndex = Math.max(insertIndex,  editable.getSpanEnd(span));
            }
        }
        // The selection offsets are -1 when there is no cursor, which this clamps to the start of
        // the text.
        editable.insert(Math.max(insertIndex, 0), spannableString);
        editText.invalidate();
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
