/*
 * Stand-in for the Weibo Android SDK, old v3 API (com.sina.weibo.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (com.valnovio.talrizo.wbapi).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Media attached to a Weibo message: id, title, description and a thumbnail. */
public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    /** The thumbnail as JPEG bytes. */
    public byte[] thumbData;

    public void setThumbImage(Bitmap thumbImage) {
        if (thumbImage == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumbImage.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
