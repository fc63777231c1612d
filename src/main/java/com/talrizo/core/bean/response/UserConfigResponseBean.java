/*
 * Response wrapping one UserConfigBean under userConfig, assigned and returned by reference
 * through a plain getter and setter.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserConfigBean;

public class UserConfigResponseBean extends ResponseBean{
    private UserConfigBean userConfig;

    public UserConfigResponseBean() {
    }

    public UserConfigBean getUserConfig() {
        return this.userConfig;
    }

    public void setUserConfig(UserConfigBean userConfig) {
        this.userConfig = userConfig;
    }
}
