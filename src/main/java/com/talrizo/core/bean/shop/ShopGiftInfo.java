/*
 * BaseBean describing a gift by a title, an item id and a sku id, each set by its own setter.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

public class ShopGiftInfo extends BaseBean {

    private String title;
    private int itemId;
    /**
     * Boxed Integer, so a missing sku reads null, while itemId is a primitive int that reads 0.
     */
    private Integer skuId;

    public ShopGiftInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public Integer getSkuId() {
        return skuId;
    }

    public void setSkuId(Integer skuId) {
        this.skuId = skuId;
    }
}
