/*
 * Response bean that adds a list of ShopItem to ResponseBean; items is null until setItems stores
 * the given list by reference.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopItem;
import java.util.List;

public class ShopItemListResponseBean extends ResponseBean {

    private List<ShopItem> items;

    public ShopItemListResponseBean() {
    }

    public List<ShopItem> getItems() {
        return items;
    }

    public void setItems(List<ShopItem> items) {
        this.items = items;
    }
}
