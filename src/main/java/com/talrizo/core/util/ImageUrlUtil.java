package com.talrizo.core.util;

/**
 * Image addresses through PhotoUtil.getUrl.
 */
public class ImageUrlUtil {

    public static String getUrl(String image) {
        return PhotoUtil.getUrl(image, "");
    }

    public static String toFullUrl(String image) {
        return PhotoUtil.getUrl(image, "");
    }
}
