/*
 * Response bean that adds one ShopItem to ResponseBean; getItem returns null until setItem is
 * called.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopItem;

public class ShopItemResponseBean extends ResponseBean {

    private ShopItem item;

    public ShopItemResponseBean() {
    }

    public ShopItem getItem() {
        return item;
    }

    public void setItem(ShopItem item) {
        this.item = item;
    }
}
