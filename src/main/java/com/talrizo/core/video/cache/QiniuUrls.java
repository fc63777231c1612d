package com.talrizo.core.video.cache;

import com.talrizo.core.business.common.SystemConfigManager;

/**
 * Qiniu video addresses: a video's qiniu url may be a bare key, which is served from the
 * configured Qiniu domain.
 */
public class QiniuUrls {

    /** A full http(s) url is kept; a key gets the Qiniu domain put in front of it. */
    public static String getFixedQNUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String domain = SystemConfigManager.getInstance().getQiniuDomain();
        if (domain == null) {
            return url;
        }
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        return url.startsWith("/") ? domain + url : domain + "/" + url;
    }
}
