/*
 * Builds the parameters for one page of a user's followed accounts and sends them as an
 * asynchronous GET through the base request, which passes the result to the listener.
 */
package com.valnovio.talrizo.wbapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo REST friendships/friends: one page of the users a user follows.
 */
public class FriendsApi extends BaseWeiboRequest {

    private static final String URL = "https://api.weibo.com/2/friendships/friends.json";

    public FriendsApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(appKey);
        params.put("uid", String.valueOf(uid));
        params.put("count", String.valueOf(count));
        params.put("cursor", String.valueOf(cursor));
        // The boolean goes out as "1" or "0", and every number is sent as a decimal string.
        params.put("trim_status", trimStatus ? "1" : "0");
        requestAsync(URL, params, "GET", listener);
    }
}
