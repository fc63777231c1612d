/*
 * Stand-in for the Weibo Android SDK, old v3 API (com.sina.weibo.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (com.valnovio.talrizo.wbapi).
 *
 * Sends the request over HTTP (GET with the parameters in the query, else a form POST; multipart when a picture is
 * among the parameters). The setting (system property)
 * "stub.weibo.apiBase" replaces the "https://api.weibo.com" prefix of a url, to point requests at a local server.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AsyncWeiboRunner {
    private static final String API_HOST = "https://api.weibo.com";

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, final String httpMethod, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = request(url, params, httpMethod);
                } catch (WeiboException e) {
                    listener.onWeiboException(e);
                    return;
                }
                listener.onComplete(body);
            }
        }).start();
    }

    /** Blocks until the answer; throws WeiboException on a network error or a status other than 2xx. */
    public String request(String url, WeiboParameters params, String httpMethod) {
        String base = System.getProperty("stub.weibo.apiBase");
        if (base != null && url.startsWith(API_HOST)) url = base.replaceAll("/+$", "") + url.substring(API_HOST.length());
        String query = params != null ? params.encode() : "";
        boolean get = "GET".equalsIgnoreCase(httpMethod);
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(get && !query.isEmpty() ? url + (url.contains("?") ? "&" : "?") + query : url).openConnection();
            try {
                con.setConnectTimeout(20000);
                con.setReadTimeout(20000);
                con.setRequestMethod(get ? "GET" : "POST");
                if (!get) {
                    con.setDoOutput(true);
                    boolean multipart = params != null && params.hasPictures();
                    String boundary = "----weibo" + System.nanoTime();
                    con.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary : "application/x-www-form-urlencoded");
                    OutputStream out = con.getOutputStream();
                    try {
                        out.write(multipart ? params.multipart(boundary) : query.getBytes(StandardCharsets.UTF_8));
                    } finally {
                        out.close();
                    }
                }
                int code = con.getResponseCode();
                InputStream in = code / 100 == 2 ? con.getInputStream() : con.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                    in.close();
                }
                String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                if (code / 100 != 2) throw new WeiboException("HTTP " + code + ": " + body);
                return body;
            } finally {
                con.disconnect();
            }
        } catch (java.io.IOException e) {
            throw new WeiboException(e);
        }
    }
}
