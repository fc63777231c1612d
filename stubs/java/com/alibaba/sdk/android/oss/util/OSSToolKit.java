/*
 * Stand-in for the Alibaba Cloud OSS Android SDK, version 1 API (com.alibaba.sdk.android.oss), which Maven Central
 * does not serve (com.aliyun.dpa:oss-android-sdk 2.x has another API). Only the members the project calls; written
 * from the project's caller (com.talrizo.core.util.PhotoUploadUtil).
 */
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OSSToolKit {
    private OSSToolKit() {
    }

    /** "OSS <accessKey>:<base64 of HMAC-SHA1 of the content with the secret>". */
    public static String generateToken(String accessKey, String secretKey, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sign = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return "OSS " + accessKey + ":" + Base64.encodeToString(sign, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
