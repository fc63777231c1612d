package com.talrizo.core.bean;

import java.util.Map;

public class SystemConfigBean extends BaseBean {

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
