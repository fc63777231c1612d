/*
 * Stand-in for the Alibaba Cloud OSS Android SDK, version 1 API (com.alibaba.sdk.android.oss), which Maven Central
 * does not serve (com.aliyun.dpa:oss-android-sdk 2.x has another API). Only the members the project calls; written
 * from the project's caller (com.talrizo.core.util.PhotoUploadUtil).
 */
package com.alibaba.sdk.android.oss;

public final class OSSServiceProvider {
    private static final OSSService service = new OSSService();

    private OSSServiceProvider() {
    }

    public static OSSService getService() {
        return service;
    }
}
