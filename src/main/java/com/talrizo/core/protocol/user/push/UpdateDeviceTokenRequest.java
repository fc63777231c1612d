/*
 * Posts a device token to /updateDeviceToken; the constructor stores the token, and prepareParams
 * emits it as a single device_token parameter.
 */
package com.talrizo.core.protocol.user.push;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class UpdateDeviceTokenRequest extends BaseUserPostRequest {
    private String deviceToken;
    public UpdateDeviceTokenRequest(Context context, String deviceToken) {
        super(context);
        this.deviceToken = deviceToken;
    }

    @Override
    public String getSubUrl() {
        return "/updateDeviceToken";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The token is passed through unchanged, so a null token yields a device_token entry with
        // a null value.
        params.add(new EntryBean<String, String>("device_token", deviceToken));
    }
}
