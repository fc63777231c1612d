/*
 * Keeps one Weibo OAuth2 token in SimpleCache under four keys, rebuilding a new Oauth2AccessToken
 * from them on each read. saveToken writes all four values before asking the cache to save in the
 * background, and validity compares the stored expiry time with the current wall-clock time.
 */
package com.valnovio.talrizo.wbapi;

import android.content.Context;

import com.talrizo.core.data.SimpleCache;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

class TokenManager {
    private static final TokenManager instance = new TokenManager();

    public static TokenManager getInstance() {
        return instance;
    }

    public Oauth2AccessToken getToken(Context context) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setUid(SimpleCache.getInstance().getString("KEYSC_O_SINA_TOKEN_UID"));
        accessToken.setToken(SimpleCache.getInstance().getString("KEYSC_O_SINA_TOKEN_ACCESS_TOKEN"));
        accessToken.setRefreshToken(SimpleCache.getInstance().getString("KEYSC_O_SINA_TOKEN_REFRESH_TOKEN"));
        // A token never saved reads its expiry as the default 0L, so it counts as expired.
        accessToken.setExpiresTime(SimpleCache.getInstance().getLong("KEYSC_O_SINA_TOKEN_EXPIRES_IN", 0L));
        return accessToken;
    }

    public void saveToken(Oauth2AccessToken token) {
        SimpleCache.getInstance().putString("KEYSC_O_SINA_TOKEN_UID", token.getUid());
        SimpleCache.getInstance().putString("KEYSC_O_SINA_TOKEN_ACCESS_TOKEN", token.getToken());
        SimpleCache.getInstance().putString("KEYSC_O_SINA_TOKEN_REFRESH_TOKEN", token.getRefreshToken());
        SimpleCache.getInstance().putLong("KEYSC_O_SINA_TOKEN_EXPIRES_IN", token.getExpiresTime());
        SimpleCache.getInstance().saveAsync();
    }

    public boolean isTokenValid(Context context) {
        Oauth2AccessToken token = getToken(context);
        // The stored expiry is an absolute time in milliseconds; for example, 0 is never greater
        // than the current time, so this returns false.
        return token.getExpiresTime() > System.currentTimeMillis();
    }

    /**
     * Reads only the uid key, without building a whole token.
     */
    public String getUID(Context context) {
        return SimpleCache.getInstance().getString("KEYSC_O_SINA_TOKEN_UID");
    }
}
