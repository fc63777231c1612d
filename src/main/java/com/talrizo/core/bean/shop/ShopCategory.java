/*
 * Shop bean that adds no fields to BaseBean, only a no-argument constructor.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

public class ShopCategory extends BaseBean {

    public ShopCategory() {
    }
}
