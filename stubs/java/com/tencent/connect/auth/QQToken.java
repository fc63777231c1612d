/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which Maven Central does not serve. Only the
 * members the project calls; written from the project's caller (com.valnovio.talrizo.qq.QqLogin).
 */
package com.tencent.connect.auth;

import org.json.JSONObject;

/** The signed-in QQ session: app id, openid, access token with its expiry, and the profile the login gave. */
public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;
    private JSONObject profile;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public JSONObject getProfile() {
        return profile;
    }

    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }
}
