/*
 * Builds the email registration call to "/emailRegister" with an email, a password and a code. The
 * constructor stores all three, and prepareParams adds them together.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class EmailRegisterRequest extends ServiceRequestWithCache {
    String email;

    public EmailRegisterRequest(Context context, String email, String password, String code) {
        super(context);
        this.email = email;
        this.password = password;
        this.code = code;
    }

    /**
     * These fields are declared after the constructor. In Java, field order does not affect the
     * constructor's assignments, so password and code are set just as email is.
     */
    String password;
    String code;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        ActionRequest.addToParames(set, "email", email, "password", password, "code", code);
    }

    @Override
    public String getSubUrl() {
        return "/emailRegister";
    }
}
