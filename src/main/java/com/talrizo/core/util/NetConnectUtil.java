/*
 * Sends blocking HTTP GET and POST requests with form-style parameters and passes the status code
 * and full response body to a callback. post and get open a connection through buildConnection,
 * which routes through an HTTP proxy on WAP mobile links, then read the body with readAll.
 * postAsync and getAsync run those same calls inside CommonAsyncTask. Every failure along the way
 * is reduced to one callback with code 1000 and null data.
 */
package com.talrizo.core.util;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.thread.CommonAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

public class NetConnectUtil {

    /**
     * httpResponseCode is the server status on success; 1000 with null data means an exception
     * occurred somewhere in the request.
     */
    interface INetConnectUtilCallback {
        void onFinish(int httpResponseCode, byte[] data);
    }

    public static void post(Context context, String url, List<EntryBean<String, String>> params, INetConnectUtilCallback callback) {
        try {

            HttpURLConnection conn = buildConnection(context, url);
            conn.setDoOutput(true);

            OutputStream out = conn.getOutputStream();
            // The body is the buildParams string encoded as UTF-8, so [(a,1),(b,2)] is sent as
            // a=1&b=2; no content type is set here.
            byte[] requestData = buildParams(params).getBytes("UTF-8");
            out.write(requestData);
            int code = conn.getResponseCode();
            // HttpURLConnection throws from getInputStream on 4xx and 5xx statuses, so those
            // responses reach the callback as 1000, not as their real code.
            InputStream in = conn.getInputStream();
            byte[] responseData = readAll(in);

            if(callback!=null) callback.onFinish(code, responseData);
        }catch (Exception e){
            if(callback!=null) callback.onFinish(1000, null);
        }

    }

    public static void get(Context context, String url, List<EntryBean<String, String>> params, INetConnectUtilCallback callback) {
        try {
            String realUrl = url + (url.contains("?") ? "&" : "?") + buildParams(params);
            HttpURLConnection conn = buildConnection(context, realUrl);
            int code = conn.getResponseCode();

            InputStream in = conn.getInputStream();
            byte[] responseData = readAll(in);

            if(callback!=null) callback.onFinish(code, responseData);
        }catch (Exception e){
            if(callback!=null) callback.onFinish(1000, null);
        }
    }

    public void postAsync(final Context context, final String url, final List<EntryBean<String, String>> params, final INetConnectUtilCallback callback) {
        CommonAsyncTask.executeAsync(new Runnable() {
            public void run() {
                // The callback is invoked from within this Runnable, on whatever thread
                // CommonAsyncTask runs it.
                post(context, url, params, callback);
            }
        });
    }

    public void getAsync(final Context context, final String url, final List<EntryBean<String, String>> params, final INetConnectUtilCallback callback) {
        CommonAsyncTask.executeAsync(new Runnable() {
            public void run() {
                get(context, url, params, callback);
            }
        });
    }

    /**
     * Never returns null. A read error is rethrown as a RuntimeException, so the caller reports
     * 1000. The stream is left open.
     */
    private static byte[] readAll(InputStream is){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int len = 0;
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, len);
            }
        }catch (IOException e){
            throw new RuntimeException(e);
        }
        return baos.toByteArray();
    }

    private static String buildParams(List<EntryBean<String, String>> params){
        // Keys and values are concatenated as given, and a null or empty list yields an empty
        // string.
        StringBuffer sb = new StringBuffer();
        if(params!=null && params.size()>0){
            for(EntryBean<String, String> e : params){
                if(sb.length()>0) sb.append("&");
                sb.append(e.getKey()).append("=").append(e.getValue());
            }
        }
        return sb.toString();
    }

    private static HttpURLConnection buildConnection(Context context, String url) {
        try {
            URL u = new URL(url);
            // The proxy is used only on a WAP link without WiFi, and only when the proxy string
            // splits into exactly a host and a port; otherwise the connection is direct.
            if (DeviceNetworkUtils.isWapConnection(context) && !DeviceNetworkUtils.isWiFiConnected(context)) {
                String wapHostAndPort = DeviceNetworkUtils.getWapProxy(context);
                String[] hap = DeviceNetworkUtils.parseHostAndPort(wapHostAndPort);
                if (hap != null && hap.length == 2) {
                    // A non-numeric port makes parseInt throw outside this IOException catch; post
                    // and get still catch it and report 1000.
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hap[0], Integer.parseInt(hap[1])));
                    return (HttpURLConnection) u.openConnection(proxy);
                }
            }

            return (HttpURLConnection) u.openConnection();
        }catch (IOException e){
            // A null return makes post or get fail on their next call inside their try, which
            // reports 1000.
            return null;
        }

    }
}
