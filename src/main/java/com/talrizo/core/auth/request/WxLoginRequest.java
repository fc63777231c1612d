/*
 * Builds the "/wxLogin" call from a wx id, the profile fields username, avatar, sign, gender and
 * adcode, and the open and union ids, eight strings in all. The constructor stores them.
 * prepareParams adds each non-null one, using the snake-case keys wx_id, wx_open_id and
 * wx_union_id for the ids.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class WxLoginRequest extends ServiceRequestWithCache {

    public WxLoginRequest(Context context, String wxId, String username, String avatar, String sign, String gender, String adcode, String wxOpenId, String wxUnionId) {
        super(context);
        this.wxId = wxId;
        this.username = username;
        this.avatar = avatar;
        this.sign = sign;
        this.gender = gender;
        this.adcode = adcode;
        this.wxOpenId = wxOpenId;
        this.wxUnionId = wxUnionId;
    }

    /**
     * These fields are declared after the constructor and in a different order from its
     * parameters. Only the named assignments decide what each field holds.
     */
    private String avatar, wxId, username, sign, gender, adcode, wxOpenId, wxUnionId;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        if (wxId != null) {
            set.add(new EntryBean<>("wx_id", wxId));
        }
        if (username != null) {
            set.add(new EntryBean<>("username", username));
        }
        if (avatar != null) {
            set.add(new EntryBean<>("avatar", avatar));
        }
        if (sign != null) {
            set.add(new EntryBean<>("sign", sign));
        }
        if (gender != null) {
            set.add(new EntryBean<>("gender", gender));
        }
        if (adcode != null) {
            set.add(new EntryBean<>("adcode", adcode));
        }
        // For example, if only wxOpenId and wxUnionId are non-null, the set gains just wx_open_id
        // and wx_union_id.
        if (wxOpenId != null) {
            set.add(new EntryBean<>("wx_open_id", wxOpenId));
        }
        if (wxUnionId != null) {
            set.add(new EntryBean<>("wx_union_id", wxUnionId));
        }
    }

    @Override
    public String getSubUrl() {
        return "/wxLogin";
    }
}
