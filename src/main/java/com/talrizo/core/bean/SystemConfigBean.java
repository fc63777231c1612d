/*
 * Carries a string-to-string config map on top of ResponseBean; the map stays null until set and
 * the getter returns the stored map itself.
 */
package com.talrizo.core.bean;

import com.talrizo.core.bean.response.ResponseBean;
import java.util.Map;

public class SystemConfigBean extends ResponseBean {

    private Map<String,String> configs;

    public SystemConfigBean() {
    }

    public Map<String,String> getConfigs() {
        return configs;
    }

    public void setConfigs(Map<String,String> configs) {
        this.configs = configs;
    }
}
