package com.talrizo.core.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Cached image files, kept in the local media folder.
 */
public class ImageFileCache {

    public static boolean exists(Context context, String key) {
        return MediaFileUtil.isMediaFileExists(context, key);
    }

    public static void save(Context context, String key, Bitmap bitmap) {
        MediaFileUtil.store(context, key, bitmap);
    }
}
