/*
 * Asks the "/getVerifyCode" endpoint for a code tied to one mobile number, which is the only field
 * this POST request sends.
 */
package com.talrizo.core.protocol.user.login;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class GetVerifyCodeRequest extends BaseUserPostRequest {

    private String mobile;

    public GetVerifyCodeRequest(Context context, String mobile) {
        super(context);
        this.mobile = mobile;
    }

    @Override
    public String getSubUrl() {
        return "/getVerifyCode";
    }

    /**
     * The mobile value is added exactly as given, null included, and its format is not checked
     * here.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("mobile", mobile));
    }
}
