/*
 * Fetches one Weibo user's profile from users/show as an asynchronous GET through the base class's
 * request call.
 */
package com.valnovio.talrizo.wbapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo REST users/show: one user's profile.
 */
public class UserShowApi extends BaseWeiboRequest {

    private static final String URL = "https://api.weibo.com/2/users/show.json";

    public UserShowApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * The numeric uid is sent as its decimal string. The profile JSON reaches only listener;
     * nothing is returned here.
     */
    public void show(long uid, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(appKey);
        params.put("uid", String.valueOf(uid));
        requestAsync(URL, params, "GET", listener);
    }
}
