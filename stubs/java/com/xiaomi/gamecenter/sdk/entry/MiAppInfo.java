/*
 * Stand-in for the Xiaomi game center SDK (com.xiaomi.gamecenter.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's caller (com.talrizo.libmiuni.MiUniHelper).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    private String appId;
    private String appKey;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
