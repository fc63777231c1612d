/*
 * Base for Weibo open API calls. Each subclass holds a context, an app key and an OAuth2 access
 * token, and passes a URL, parameters, an HTTP method and, for the async form, a listener to one
 * of two helpers. Both helpers check their arguments, add the token as the access_token parameter
 * and hand the call to the SDK's AsyncWeiboRunner. The first returns at once and reports through
 * the listener; the second returns the response string.
 */
package com.valnovio.talrizo.wbapi;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * Weibo API 基类
 */
public abstract class BaseWeiboRequest {

    private static final String TAG = "com.valnovio.talrizo.wbapi.a";

    /**
     * Set once in the constructor; a new AsyncWeiboRunner is built from this context on every
     * request.
     */
    protected Context         context;
    protected String          appKey;
    /**
     * A null token makes every request fail the argument check.
     */
    protected Oauth2AccessToken accessToken;

    public BaseWeiboRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.context     = context;
        this.appKey      = appKey;
        this.accessToken = accessToken;
    }

    /**
     * 使用异步的方式请求微博 API 接口
     *
     * @param url         请求的 URL 地址
     * @param params      请求参数
     * @param httpMethod  请求方法
     * @param listener    请求回调接口
     */
    protected void requestAsync(String url, WeiboParameters params,
                                String httpMethod, RequestListener listener) {
        // Any missing argument, including a null token, only logs and returns, so the listener
        // gets neither a completion nor an error callback.
        if (accessToken == null || TextUtils.isEmpty(url)
                || params == null || TextUtils.isEmpty(httpMethod)
                || listener == null) {
            LogUtil.e(TAG, "Argument error!");
            return;
        }

        // The caller's parameters object is changed in place by adding the token.
        params.put("access_token", accessToken.getToken());
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(context);
        weiboRunner.requestAsync(url, params, httpMethod, listener);

    }

    /**
     * 使用同步的方式请求微博 API 接口
     *
     * @param url         请求的 URL 地址
     * @param params      请求参数
     * @param httpMethod  请求方法
     */
    protected String requestSync(String url, WeiboParameters params,
                                 String httpMethod) {
        // Returns an empty string rather than null on bad arguments, so an empty result may mean a
        // rejected call as well as an empty response.
        if (accessToken == null || TextUtils.isEmpty(url)
                || params == null || TextUtils.isEmpty(httpMethod)) {
            LogUtil.e(TAG, "Argument error!");
            return "";
        }

        params.put("access_token", accessToken.getToken());
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(context);
        // Runs synchronously on the calling thread and returns the raw response text.
        return weiboRunner.request(url, params, httpMethod);

    }
}
