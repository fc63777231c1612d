package com.talrizo.core.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * BitmapUtils under the shorter name, with the other names its callers use.
 */
public class BitmapUtil extends BitmapUtils {

    public static Bitmap fromView(View view, float scale) {
        return captureView(view, scale);
    }

    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        return storeBitmapToFile(bitmap, path, format, quality);
    }
}
