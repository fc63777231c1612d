/*
 * Logs in with an account identified by wx_id through a POST to "/wxLogin", following the same
 * shape as QQLoginRequest and WBLoginRequest. The constructor stores the id and five profile
 * values, and prepareParams adds only those that are non-null. Unset optional fields are therefore
 * dropped from the request instead of being sent as null.
 */
package com.talrizo.core.protocol.user.login;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class WXLoginRequest extends BaseUserPostRequest {
    private String adcode;
    private String avatar;
    private String gender;
    private String sign;
    private String username;
    private String wx_id;

    public WXLoginRequest(Context context, String wx_id, String username, String avatar, String sign, String gender, String adcode) {
        super(context);
        this.wx_id = wx_id;
        this.username = username;
        this.avatar = avatar;
        this.sign = sign;
        this.gender = gender;
        this.adcode = adcode;
    }

    public String getSubUrl() {
        return "/wxLogin";
    }

    /**
     * wx_id gets the same null check as the rest, so nothing here requires the id. With every
     * argument null, the parameter set receives no entries.
     */
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        if (this.wx_id != null) {
            params.add(new EntryBean("wx_id", this.wx_id));
        }
        if (this.username != null) {
            params.add(new EntryBean("username", this.username));
        }
        if (this.avatar != null) {
            params.add(new EntryBean("avatar", this.avatar));
        }
        if (this.sign != null) {
            params.add(new EntryBean("sign", this.sign));
        }
        if (this.gender != null) {
            params.add(new EntryBean("gender", this.gender));
        }
        if (this.adcode != null) {
            params.add(new EntryBean("adcode", this.adcode));
        }
    }
}
