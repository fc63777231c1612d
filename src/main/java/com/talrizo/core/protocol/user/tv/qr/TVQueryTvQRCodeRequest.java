/*
 * Builds the POST that queries a TV QR code by uuid, adding a login flag only for login queries.
 */
package com.talrizo.core.protocol.user.tv.qr;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class TVQueryTvQRCodeRequest extends BaseUserPostRequest {

    String uuid;
    String login;
    final public static String LOGIN = "1";
    public TVQueryTvQRCodeRequest(Context context, String uuid, boolean isLogin) {
        super(context);
        this.uuid = uuid;
        // The boolean is stored as "1" or null, so false leaves the parameter out rather than
        // sending a value.
        this.login = isLogin ? LOGIN : null;
    }

    @Override
    public String getSubUrl() {
        return "/tvQueryTvQRCode";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

        addToParames(params, "uuid", uuid);
        if (login != null) {
            addToParames(params, "login", login);
        }
    }
}
