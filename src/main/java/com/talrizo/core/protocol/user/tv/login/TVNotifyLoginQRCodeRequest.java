/*
 * Builds the POST for the login QR code notification; it always sends the uuid and adds the device
 * token only when the token has non-whitespace content.
 */
package com.talrizo.core.protocol.user.tv.login;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class TVNotifyLoginQRCodeRequest extends BaseUserPostRequest {
    String uuid;
    String deviceToken;

    public TVNotifyLoginQRCodeRequest(Context context, String uuid, String deviceToken) {
        super(context);
        this.uuid = uuid;
        this.deviceToken = deviceToken;
    }

    @Override
    public String getSubUrl() {
        return "/tvNotifyLoginQRCode";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        addToParames(params, "uuid", uuid);
        // A null, empty or all-space token is dropped, and the server then receives the uuid
        // alone.
        if(deviceToken != null && deviceToken.trim().length() > 0){
            addToParames(params, "device_token", deviceToken);
        }
    }
}
