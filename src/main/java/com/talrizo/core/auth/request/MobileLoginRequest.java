/*
 * Builds the "/mobileLogin" call from a mobile number and a password.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class MobileLoginRequest extends ServiceRequestWithCache {

    public MobileLoginRequest(Context context, String mobile, String password) {
        super(context);
        this.mobile = mobile;
        this.password = password;
    }

    private String mobile, password;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        // Both entries are added without a null check, so a null mobile or password still becomes
        // an entry whose value is null.
        set.add(new EntryBean<>("mobile", mobile));
        set.add(new EntryBean<>("password", password));
    }

    @Override
    public String getSubUrl() {
        return "/mobileLogin";
    }
}
