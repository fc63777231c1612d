package com.talrizo.core.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * View capture through BitmapUtils.
 */
public class ViewCaptureUtil extends BitmapUtils {

    public static Bitmap capture(View view, float scale) {
        return captureView(view, scale);
    }
}
