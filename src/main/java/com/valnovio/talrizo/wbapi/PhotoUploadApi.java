/*
 * Sends one Weibo status with a picture, and coordinates if given, as an asynchronous POST to
 * statuses/upload. The base class holds the app key and runs the request.
 */
package com.valnovio.talrizo.wbapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo REST statuses/upload: posts a status with a picture, optionally with a place.
 */
public class PhotoUploadApi extends BaseWeiboRequest {

    private static final String URL = "https://api.weibo.com/2/statuses/upload.json";

    public PhotoUploadApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * All four fields go into one parameter set built with the app key, and lon is sent under
     * "long". The reply reaches only listener; nothing is returned here.
     */
    public void upload(String status, Bitmap pic, String lat, String lon, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(appKey);
        params.put("status", status);
        params.put("pic", pic);
        params.put("lat", lat);
        params.put("long", lon);
        requestAsync(URL, params, "POST", listener);
    }
}
