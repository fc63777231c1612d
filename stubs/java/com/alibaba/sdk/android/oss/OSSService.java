/*
 * Stand-in for the Alibaba Cloud OSS Android SDK, version 1 API (com.alibaba.sdk.android.oss), which Maven Central
 * does not serve (com.aliyun.dpa:oss-android-sdk 2.x has another API). Only the members the project calls; written
 * from the project's caller (com.talrizo.core.util.PhotoUploadUtil).
 *
 * The storage host is not the cloud one: uploads go to the setting (system property) "stub.oss.endpoint", an http
 * URL under which an object is PUT as <endpoint>/<bucket>/<key>; with no setting every upload fails.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class OSSService {
    private AccessControlList acl;
    private TokenGenerator tokenGenerator;

    OSSService() {
    }

    public void setGlobalDefaultHostId(String hostId) {
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
        this.acl = acl;
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
        this.tokenGenerator = tokenGenerator;
    }

    public void setApplicationContext(Context context) {
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName, acl);
    }

    public OSSData getOssData(OSSBucket bucket, String key) {
        return new OSSData(bucket, key, tokenGenerator);
    }
}
