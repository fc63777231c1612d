package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

public class ShopGiftInfo extends BaseBean {

    private String title;
    private long itemId;
    private long skuId;

    public ShopGiftInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getSkuId() {
        return skuId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }
}
