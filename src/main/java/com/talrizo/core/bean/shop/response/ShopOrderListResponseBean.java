/*
 * Response bean that adds a list of ShopOrder to ResponseBean; the setter keeps the caller's list
 * itself, so later changes show through getOrders.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopOrder;
import java.util.List;

public class ShopOrderListResponseBean extends ResponseBean {

    private List<ShopOrder> orders;

    public ShopOrderListResponseBean() {
    }

    public List<ShopOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<ShopOrder> orders) {
        this.orders = orders;
    }
}
