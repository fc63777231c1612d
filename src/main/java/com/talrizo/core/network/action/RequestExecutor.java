/*
 * Runs one HTTP request described by an ActionRequest and reports the result through an
 * ActionCallback. execute checks the cache first under policy 1, then loops over attempts: it
 * builds the URL and a connection, optionally writes a JSON or form body, reads a 200 body
 * (gunzipping when the server says so) and stores it for cache policies 1 and 2. The shared
 * response object carries status 1000 while no answer exists, and that value is what keeps the
 * loop retrying. Under policy 2 a cached copy replaces a failed outcome, and each path through
 * execute calls notifyFinished once.
 */
package com.talrizo.core.network.action;

import android.content.Context;

import com.talrizo.core.base.BaseActionRequest;
import com.talrizo.core.base.FormRequest;
import com.talrizo.core.base.JsonRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestExecutor {
    protected ActionRequest request;
    /**
     * Reused across all attempts of one execute call, so its status shows the outcome of the
     * latest attempt.
     */
    protected ActionResponse response = new ActionResponse();
    protected ActionTask.ActionCallback listener;

    RequestExecutor(ActionRequest request, ActionTask.ActionCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * Uses the WAP proxy only on a WAP link without WiFi, and only when the proxy string splits
     * into host and port. Any other case opens a direct connection. Returns null when the URL is
     * malformed or opening throws IOException.
     */
    private static HttpURLConnection buildConnection(Context context, String url) {
        try {
            OkHostnameVerifier verifier = OkHostnameVerifier.INSTANCE;
        } catch (Throwable ignored) {
        }
        try {
            HttpURLConnection result;
            URL realUrl = new URL(url);
            if (DeviceNetworkUtils.isWapConnection(context) && !DeviceNetworkUtils.isWiFiConnected(context)) {
                String wapProxy = DeviceNetworkUtils.getWapProxy(context);
                String[] pair = DeviceNetworkUtils.parseHostAndPort(wapProxy);
                if (null == pair || pair.length != 2) {
                    result = (HttpURLConnection) realUrl.openConnection();
                } else {
                    // A non-numeric port throws NumberFormatException, which this catch does not
                    // handle, so it reaches execute's Throwable handler.
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(pair[0], Integer.parseInt(pair[1])));
                    result = (HttpURLConnection) realUrl.openConnection(proxy);
                }
            } else {
                result = (HttpURLConnection) realUrl.openConnection();
            }
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Values are URL-encoded before going into the JSON, so "a b" is stored as "a+b". An entry
     * whose put throws is logged and left out.
     */
    private String buildJson(Set<EntryBean<String, String>> params) {
        JSONObject obj = new JSONObject();
        for (EntryBean<String, String> e : params) {
            String key = e.getKey();
            String value = getEncodedParameter(e.getValue());
            try {
                obj.put(key, value);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return obj.toString();
    }

    /**
     * Keys are appended as given and values URL-encoded, in the set's iteration order. For
     * example, {q:"a b", n:"1"} gives "q=a+b&n=1".
     */
    private String buildParams(Set<EntryBean<String, String>> params) {
        StringBuffer sb = new StringBuffer();
        for (EntryBean<String, String> e : params) {
            if (sb.length() > 0) sb.append("&");
            String key = e.getKey();
            String value = getEncodedParameter(e.getValue());
            sb.append(key);
            sb.append("=");
            sb.append(value);
        }
        return sb.toString();
    }

    private String buildUrl() {
        String url = request.buildUrlPrefix();
        if (request instanceof BaseActionRequest && request.isCommonRequest()) {
            if (url.contains("?")) {
                url += "&" + buildParams(request.getParams());
            } else {
                url += "?" + buildParams(request.getParams());
            }
        }

        return url;
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1.
     */
    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int count;
        byte[] data = new byte[1024 * 4];
        while ((count = is.read(data, 0, data.length)) != -1) {
            bos.write(data, 0, count);
        }
        return bos.toByteArray();
    }

    /**
     * Exceptions thrown by the callback are swallowed so they never escape execute.
     */
    void notifyFinished() {
        try {
            if (this.listener != null) {
                this.listener.networkFinished(this.request, this.response);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The cache key is request.getUrl(), not the URL built with the query string.
     */
    void execute() {
        String url = request.getUrl();

        int cachePolocy = request.getCachePolicy();
        // policy 1: answer from the cache when an entry exists
        if (cachePolocy == 1) {
            byte[] cache = CacheManager.getInstance().get(url);
            if (cache != null) {
                response.setStatus(200);
                response.setResponse(cache);
                notifyFinished();
                return;
            }
        }

        int retryTimes = request.getRetryTimes();
        // Counts down once per attempt, so there are at most retryTimes + 1 attempts. For example,
        // retryTimes 2 runs with remaining 2, 1 and 0.
        int remaining = retryTimes;
        // 1000 marks a request that has no response yet
        this.response.setStatus(1000);
        while (remaining >= 0 && this.response.getStatusCode() == 1000) {
            // False on the first pass, because retryTimes - remaining is 0 then, so onPrepareRetry
            // runs only before the second and later attempts.
            if (retryTimes > 0 && retryTimes - remaining > 0) {
                request.onPrepareRetry(retryTimes, remaining);
            }
            String requestUrl = buildUrl();
            // Decremented before the attempt so the sleep check below knows whether another
            // attempt follows.
            remaining--;

            HttpURLConnection conn = null;
            byte[] responseBytes = null;
            try {
                conn = buildConnection(this.request.getContext(), requestUrl);
                conn.addRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("Charset", "utf-8");
                if (this.request.getUa() != null && this.request.getUa().trim().length() > 0) {
                    conn.setRequestProperty("User-Agent", this.request.getUa());
                }
                // A non-positive timeout falls back to 20000 ms.
                conn.setConnectTimeout(this.request.getConnectTimeOut() > 0 ? this.request.getConnectTimeOut() : 20000);
                conn.setReadTimeout(this.request.getReadTimeOut() > 0 ? this.request.getReadTimeOut() : 20000);

                // Requests that are neither JsonRequest nor FormRequest send no body.
                if (this.request instanceof JsonRequest) {
                    conn.addRequestProperty("Content-Type", ((FormRequest) this.request).getContentType());
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(this.buildJson(this.request.getParams()).getBytes("utf-8"));
                } else if (this.request instanceof FormRequest) {
                    conn.addRequestProperty("Content-Type", ((FormRequest) this.request).getContentType());
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(this.buildParams(this.request.getParams()).getBytes("utf-8"));
                }
                int code = conn.getResponseCode();
                // Any status other than 1000 ends the loop, so a non-200 code such as 500 stops
                // retrying. Only a thrown exception leads to another attempt.
                this.response.setStatus(code);
                if (code == 200) {
                    InputStream is = conn.getInputStream();
                    String encoding = conn.getHeaderField("Content-Encoding");
                    // Matched case-insensitively, so "GZIP" and "x-gzip" are also decompressed.
                    if (null != encoding && encoding.toLowerCase().contains("gzip")) {
                        is = new GZIPInputStream(is);
                    }
                    responseBytes = readAll(is);

                    // Stored under the plain request URL, the same key the lookups use.
                    if(
                            cachePolocy == 1
                            || cachePolocy == 2) {
                        CacheManager.getInstance().put(url, responseBytes);
                    }

                    response.setResponse(responseBytes);

                    notifyFinished();
                    return;
                }
            } catch (Throwable e) {
                // Resetting to 1000 keeps the loop going for the next attempt.
                this.response.setStatus(1000);
            } finally {
                try {
                    // Exceptions from disconnect are ignored so they do not replace the attempt's
                    // status.
                    conn.disconnect();
                } catch (Exception ignored) {
                }
            }
            // Waits 5 seconds only when another attempt remains, so there is no pause after the
            // last one.
            if (remaining >= 0) {
                try {
                    Thread.sleep(5000);
                } catch (Exception ignored) {
                }
            }
        }

        // policy 2: fall back to the cached response when no attempt succeeded
        if(cachePolocy == 2) {
            // A cache hit overrides whatever status the last attempt left, including a non-200
            // code, and reports 200.
            byte[] cache = CacheManager.getInstance().get(url);
            if (cache != null) {
                response.setStatus(200);
                response.setResponse(cache);
            }
        }

        // Reached on failure, on a non-200 answer, or on a policy-2 fallback.
        notifyFinished();
    }

    /**
     * Returns null when encoding throws.
     */
    protected String getEncodedParameter(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception ignore) {
            return null;
        }
    }

}
