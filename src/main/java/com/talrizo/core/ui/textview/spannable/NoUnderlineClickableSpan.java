/*
 * Base for clickable spans that draw in TextExtra.COLOR_COMMON with no underline; each subclass
 * provides onClick.
 */
package com.talrizo.core.ui.textview.spannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.talrizo.core.bean.TextExtra;

public abstract class NoUnderlineClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(TextExtra.COLOR_COMMON);
        ds.setUnderlineText(false);
    }
}
