package com.talrizo.core.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * FormatUtil under the name some callers use, with the text helpers they add.
 */
public class TextUtil extends FormatUtil {

    public static String formatLocation(String adcode, String separator) {
        return formatAdcode(adcode, separator);
    }

    /** Difficulty 1-3 as 初级/中级/高级; "" otherwise. */
    public static String formatTrainDifficult(int difficulty) {
        return com.talrizo.core.bean.FeedBean.getDiffDesc(difficulty);
    }

    public static void setItalic(TextView view) {
        view.setTypeface(view.getTypeface(), Typeface.ITALIC);
    }

    /** A time given as milliseconds in text; unreadable text counts as unknown. */
    public static String timeTillNow(Context context, String time) {
        long t = 0;
        try {
            t = Long.parseLong(time.trim());
        } catch (Exception e) {
        }
        return timeTillNow(context, t);
    }
}
