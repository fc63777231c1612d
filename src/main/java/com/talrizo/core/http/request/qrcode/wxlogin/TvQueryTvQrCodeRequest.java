/*
 * Queries /tvQueryTvQRCode for the QR code named by uuid and can add a login marker to the query.
 */
package com.talrizo.core.http.request.qrcode.wxlogin;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.action.service.ServiceRequestWithCache;

import java.util.Set;

/**
 * TV：查询二维码信息
 */
public class TvQueryTvQrCodeRequest extends ServiceRequestWithCache {
    String uuid;
    String login;


    public TvQueryTvQrCodeRequest(Context context, String uuid, boolean login) {
        super(context);
        this.uuid = uuid;
        // The flag is stored as "1" or null, so false drops the login key entirely instead of
        // sending "0"; for example, login true gives login=1.
        this.login = login ? "1" : null;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "uuid", uuid);
        if (login != null) ActionRequest.addToParames(params, "login", login);
    }

    @Override
    public String getSubUrl() {
        return "/tvQueryTvQRCode";
    }
}
