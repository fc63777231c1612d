/*
 * Logs in with a mobile number and password through a POST to "/mobileLogin". The constructor
 * stores both values, and prepareParams later turns them into the "mobile" and "password" entries.
 */
package com.talrizo.core.protocol.user.login;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class MobileLoginRequest extends BaseUserPostRequest {

    private String mobile;
    private String password;

    public MobileLoginRequest(Context context, String mobile, String password) {
        super(context);
        this.mobile = mobile;
        this.password = password;
    }

    @Override
    public String getSubUrl() {
        return "/mobileLogin";
    }

    /**
     * Neither value is checked for null or empty before it is added to the parameter set.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<>("mobile", mobile));
        params.add(new EntryBean<>("password", password));
    }
}
