/*
 * Builds the "/mobileRegisterOrLogin" call from a mobile number, password and code, with an
 * optional activity id. The four-argument constructor leaves activityId null. The five-argument
 * one delegates to it and then sets the id.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class MobileRegisterOrLoginRequest extends ServiceRequestWithCache {

    public MobileRegisterOrLoginRequest(Context context, String mobile, String password, String code) {
        super(context);
        this.mobile = mobile;
        this.password = password;
        this.code = code;
    }

    private String mobile, password, code;
    /**
     * This is a boxed Long so that null can mean no activity, and prepareParams then leaves the
     * key out.
     */
    private Long activityId;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        set.add(new EntryBean<>("mobile", mobile));
        set.add(new EntryBean<>("password", password));
        set.add(new EntryBean<>("code", code));
        if (this.activityId != null) {
            // String.valueOf turns 42L into "42". Mobile, password and code above are added even
            // when they are null.
            ActionRequest.addToParames(set, "activity_id", String.valueOf(activityId));
        }
    }

    public MobileRegisterOrLoginRequest(Context context, String mobile, String password, String code, Long activityId) {
        this(context, mobile, password, code);
        this.activityId = activityId;
    }

    @Override
    public String getSubUrl() {
        return "/mobileRegisterOrLogin";
    }
}
