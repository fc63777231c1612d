/*
 * Stand-in for the Alibaba Cloud OSS Android SDK, version 1 API (com.alibaba.sdk.android.oss), which Maven Central
 * does not serve (com.aliyun.dpa:oss-android-sdk 2.x has another API). Only the members the project calls; written
 * from the project's caller (com.talrizo.core.util.PhotoUploadUtil).
 *
 * upload() PUTs the data to <"stub.oss.endpoint">/<bucket>/<key> with the signed Authorization header, and throws
 * when the setting is missing or the answer is not 2xx.
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.TokenGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSSData {
    private final OSSBucket bucket;
    private final String key;
    private final TokenGenerator tokenGenerator;
    private byte[] data;
    private String contentType;

    public OSSData(OSSBucket bucket, String key, TokenGenerator tokenGenerator) {
        this.bucket = bucket;
        this.key = key;
        this.tokenGenerator = tokenGenerator;
    }

    public void setData(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    public void upload() throws IOException {
        String endpoint = System.getProperty("stub.oss.endpoint");
        if (endpoint == null || endpoint.trim().isEmpty()) throw new IOException("no storage endpoint (stub.oss.endpoint)");
        if (data == null) throw new IOException("no data");
        String resource = "/" + bucket.name + "/" + key;
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = f.format(new Date());
        String type = contentType != null ? contentType : "application/octet-stream";
        HttpURLConnection con = (HttpURLConnection) new URL(endpoint.trim().replaceAll("/+$", "") + resource).openConnection();
        try {
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            con.setRequestProperty("Content-Type", type);
            con.setRequestProperty("Date", date);
            if (tokenGenerator != null) {
                con.setRequestProperty("Authorization", tokenGenerator.generateToken("PUT", "", type, date, "", resource));
            }
            con.setFixedLengthStreamingMode(data.length);
            OutputStream out = con.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            int code = con.getResponseCode();
            if (code / 100 != 2) throw new IOException("upload of " + resource + " answered " + code);
        } finally {
            con.disconnect();
        }
    }
}
