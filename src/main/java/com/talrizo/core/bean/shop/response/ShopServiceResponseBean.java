/*
 * Response bean that adds one ShopService to ResponseBean; service stays null until setService
 * stores the reference as given.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopService;

public class ShopServiceResponseBean extends ResponseBean {

    private ShopService service;

    public ShopServiceResponseBean() {
    }

    public ShopService getService() {
        return service;
    }

    public void setService(ShopService service) {
        this.service = service;
    }
}
