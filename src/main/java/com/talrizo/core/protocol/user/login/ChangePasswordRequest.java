/*
 * Builds a POST to the "/changePassword" sub-URL that carries a mobile number, a new password and
 * a verification code. getSubUrl names the endpoint, and prepareParams copies the three
 * constructor values into the parameter set it is given.
 */
package com.talrizo.core.protocol.user.login;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class ChangePasswordRequest extends BaseUserPostRequest {
    private String code;
    private String mobile;
    private String password;

    public ChangePasswordRequest(Context context, String mobile, String password, String code) {
        super(context);
        this.mobile = mobile;
        this.password = password;
        this.code = code;
    }

    public String getSubUrl() {
        return "/changePassword";
    }

    /**
     * All three fields are added with no null or empty checks, so a null code still produces a
     * "code" entry.
     */
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean("mobile", this.mobile));
        params.add(new EntryBean("password", this.password));
        params.add(new EntryBean("code", this.code));
    }
}
