/*
 * Stand-in for the Alibaba Cloud OSS Android SDK, version 1 API (com.alibaba.sdk.android.oss), which Maven Central
 * does not serve (com.aliyun.dpa:oss-android-sdk 2.x has another API). Only the members the project calls; written
 * from the project's caller (com.talrizo.core.util.PhotoUploadUtil).
 */
package com.alibaba.sdk.android.oss.model;

/** Signs a request: gives the Authorization header for its method, MD5, content type, date, headers, resource. */
public interface TokenGenerator {
    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
