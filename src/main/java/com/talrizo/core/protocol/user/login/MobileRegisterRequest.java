/*
 * Registers an account through a POST to "/mobileRegister". It sends the same mobile, password and
 * code trio as ChangePasswordRequest and builds the entries the same way from constructor values.
 */
package com.talrizo.core.protocol.user.login;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class MobileRegisterRequest extends BaseUserPostRequest {
    private String code;
    private String mobile;
    private String password;

    public MobileRegisterRequest(Context context, String mobile, String password, String code) {
        super(context);
        this.mobile = mobile;
        this.password = password;
        this.code = code;
    }

    public String getSubUrl() {
        return "/mobileRegister";
    }

    /**
     * Entries are added unconditionally, so a null mobile, password or code still becomes an entry
     * with a null value.
     */
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean("mobile", this.mobile));
        params.add(new EntryBean("password", this.password));
        params.add(new EntryBean("code", this.code));
    }
}
