/*
 * Builds the email-and-password login call to "/emailLogin". The constructor stores both values,
 * and prepareParams hands them to addToParames as key/value pairs in a single call.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class EmailLoginRequest extends ServiceRequestWithCache {
    String email;
    String password;
    public EmailLoginRequest(Context context, String email, String password) {
        super(context);
        this.email = email;
        this.password = password;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        // Neither value is checked for null or blank here, unlike in the verify-code requests.
        ActionRequest.addToParames(set, "email", email, "password", password);
    }

    @Override
    public String getSubUrl() {
        return "/emailLogin";
    }
}
