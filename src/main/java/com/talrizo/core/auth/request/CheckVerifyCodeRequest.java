/*
 * Sends a verification-code check to the "/checkVerifyCode" sub-path with whichever of mobile,
 * email and code were supplied. The constructor only stores the three strings. prepareParams later
 * copies each non-blank one into the parameter set, so a caller may pass only mobile or only
 * email.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class CheckVerifyCodeRequest extends ServiceRequestWithCache {
    String mobile;
    String email;
    String code;
    public CheckVerifyCodeRequest(Context context, String mobile, String email, String code) {
        super(context);
        this.mobile = mobile;
        this.email = email;
        this.code = code;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        // A value made only of spaces is skipped, but a kept value is sent untrimmed: " 123 "
        // passes the check and goes out with its spaces.
        if(mobile!=null && mobile.trim().length()>0) {
            ActionRequest.addToParames(set, "mobile", mobile);
        }
        if(email!=null && email.trim().length()>0) {
            ActionRequest.addToParames(set, "email", email);
        }
        if(code!=null && code.trim().length()>0) {
            ActionRequest.addToParames(set, "code", code);
        }
    }

    @Override
    public String getSubUrl() {
        return "/checkVerifyCode";
    }
}
