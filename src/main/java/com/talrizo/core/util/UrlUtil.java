package com.talrizo.core.util;

public class UrlUtil {

    /** A file-name-safe key for a URL: its MD5. */
    public static String toCacheKey(String url) {
        return CommonUtils.getMD5(url == null ? "" : url);
    }
}
