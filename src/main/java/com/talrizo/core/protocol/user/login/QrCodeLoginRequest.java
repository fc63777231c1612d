/*
 * Completes a QR-code login by POSTing the uuid given to the constructor to "/qrCodeLogin".
 */
package com.talrizo.core.protocol.user.login;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class QrCodeLoginRequest extends BaseUserPostRequest {

    String  uuid;

    public QrCodeLoginRequest(Context context, String uuid) {
        super(context);
        this.uuid = uuid;
    }

    @Override
    public String getSubUrl() {
        return "/qrCodeLogin";
    }

    /**
     * Unlike the other login requests, this entry goes through the inherited addToParames helper
     * instead of a direct params.add call.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        addToParames(params, "uuid", uuid);
    }
}
