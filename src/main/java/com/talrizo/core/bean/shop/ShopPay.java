package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

public class ShopPay extends BaseBean {

    public ShopPay() {
    }
}
