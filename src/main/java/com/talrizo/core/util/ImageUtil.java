package com.talrizo.core.util;

/**
 * BitmapUtils plus the image address helper its callers use.
 */
public class ImageUtil extends BitmapUtils {

    public static String parseImageUrl(String image) {
        return PhotoUtil.getUrl(image, "");
    }
}
