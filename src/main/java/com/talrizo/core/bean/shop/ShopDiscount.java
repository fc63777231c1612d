/*
 * BaseBean naming a discount and its BigDecimal amount; the amount is kept as given, with no scale
 * or sign check, and starts null.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;
import java.math.BigDecimal;

public class ShopDiscount extends BaseBean {

    private String name;
    private BigDecimal amount;

    public ShopDiscount() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
