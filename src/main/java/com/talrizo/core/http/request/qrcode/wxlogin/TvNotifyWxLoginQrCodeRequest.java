/*
 * Notifies /tvNotifyWxLoginQRCode about the QR code identified by uuid, which is its only
 * parameter.
 */
package com.talrizo.core.http.request.qrcode.wxlogin;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.action.service.ServiceRequestWithCache;

import java.util.Set;

public class TvNotifyWxLoginQrCodeRequest extends ServiceRequestWithCache {

    String uuid;


    public TvNotifyWxLoginQrCodeRequest(Context context, String uuid) {
        super(context);
        this.uuid = uuid;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // No null check is made on uuid before it is added.
        ActionRequest.addToParames(params, "uuid", uuid);
    }

    @Override
    public String getSubUrl() {
        return "/tvNotifyWxLoginQRCode";
    }
}
