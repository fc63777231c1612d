package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;

public class ShopServiceResponseBean extends ResponseBean {

    private String service;

    public ShopServiceResponseBean() {
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
