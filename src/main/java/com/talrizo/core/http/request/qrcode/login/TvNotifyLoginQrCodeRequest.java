/*
 * Notifies /tvNotifyLoginQRCode about the login QR code identified by uuid, with an optional
 * device token.
 */
package com.talrizo.core.http.request.qrcode.login;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.action.service.ServiceRequestWithCache;

import java.util.Set;

/**
 * TV：通知服务器TV已经加载二维码
 */
public class TvNotifyLoginQrCodeRequest extends ServiceRequestWithCache {

    String uuid;
    String deviceToken;


    public TvNotifyLoginQrCodeRequest(Context context, String uuid, String deviceToken) {
        super(context);
        this.uuid = uuid;
        this.deviceToken = deviceToken;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The uuid is passed as given, with no null or blank check.
        ActionRequest.addToParames(params, "uuid", uuid);
        // The token is sent only when it has non-whitespace content, so null, "" and "   " all
        // leave the device_token key out.
        if (deviceToken != null && deviceToken.trim().length() > 0)
            ActionRequest.addToParames(params, "device_token", this.deviceToken);
    }

    @Override
    public String getSubUrl() {
        return "/tvNotifyLoginQRCode";
    }
}
