/*
 * Builds the "/unbindEmail" call with whichever of mobile, email and code are non-blank. Its
 * fields and checks match UnbindMobileRequest, and the two differ only in sub-path.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class UnbindEmailRequest extends ServiceRequestWithCache {
    String mobile;
    String email;
    String code;

    public UnbindEmailRequest(Context context, String mobile, String email, String code) {
        super(context);
        this.mobile = mobile;
        this.email = email;
        this.code = code;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        // A value made only of spaces is dropped, but a kept value is sent untrimmed, so " 5 "
        // still goes out as " 5 ".
        if(mobile!=null && mobile.trim().length()>0) {
            ActionRequest.addToParames(set, "mobile", mobile);
        }
        if (email != null && email.trim().length() > 0) {
            ActionRequest.addToParames(set, "email", email);
        }
        if (code != null && code.trim().length() > 0) {
            ActionRequest.addToParames(set, "code", code);
        }
    }

    @Override
    public String getSubUrl() {
        return "/unbindEmail";
    }
}
