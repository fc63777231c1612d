/*
 * Routes a tap on an advertisement by its landing URL. An APK link asks the user to confirm; on
 * confirm it opens the link in the browser, shows a queued toast and records the download with
 * AdvertisementManager. Any other link goes to ProtocolUrlHandler. The caller's callback runs with
 * null only when the user declines the download or parseUrl returns false.
 */
package com.valnovio.talrizo.business;

import android.content.Context;
import android.content.DialogInterface;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdvClickHandler {
    private static final Map<String, Advertisement> advByUrl;
    private static final Map<Long, Advertisement> advById;

    static {
        advByUrl = new ConcurrentHashMap<String, Advertisement>();
        advById = new ConcurrentHashMap<Long, Advertisement>();
    }

    /**
     * Does nothing, and never calls callback, when adv is null or its landing URL is null or
     * empty.
     */
    public static void handleAdvClicked(BaseActivity activity, Advertisement adv, Callback2<Void> callback) {
        if (adv != null && adv.getLandingUrl() != null && adv.getLandingUrl().length() > 0) {
            if (AppUtil.isApk(adv.getLandingUrl())) {
                com.valnovio.talrizo.util.ViewUtil.showAlert(activity, "确定要下载此应用?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // An exception from any of these three calls skips the steps after it
                            // in this block.
                            AdvClickHandler.startDownload(activity, adv);
                            com.talrizo.core.util.ViewUtil.showToast(activity, "已加入下载队列");
                            AdvertisementManager.getInstance().uploadDownload(adv);
                        } catch (Exception e) {
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.callback(null);
                    }
                });
            } else {
                // A false return from parseUrl hands control back to the caller through the
                // callback.
                if(!ProtocolUrlHandler.parseUrl(activity, adv.getLandingUrl(), null, null)) {
                    if (callback != null) callback.callback(null);
                }
            }
        }
    }

    /**
     * The download is only opening the landing URL with AppHelper.startUrlInBrowser; any Throwable
     * it raises stops here.
     */
    public static void startDownload(Context context, Advertisement adv) {
        try {
            AppHelper.startUrlInBrowser(context, adv.getLandingUrl());
        } catch (Throwable e) {

        }
    }
}
