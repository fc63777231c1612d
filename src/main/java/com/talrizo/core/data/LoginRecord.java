/*
 * A plain bean that holds one login's type number and the mobile number or email that went with
 * it; each setter stores its value unchanged for the matching getter.
 */
package com.talrizo.core.data;

import com.talrizo.core.bean.BaseBean;

public class LoginRecord extends BaseBean {

    private int loginType;
    private String mobile;
    private String email;

    /**
     * Until the setters run, the login type reads 0 and both strings read null.
     */
    public LoginRecord() {
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
