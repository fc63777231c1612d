/*
 * BaseBean recording one payment: a type string, an amount held as a String rather than a number,
 * a long createTime and a transaction id.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

public class ShopPay extends BaseBean {

    private String type;
    /**
     * Kept as text, so any arithmetic needs parsing by the caller, and a malformed value is not
     * caught here.
     */
    private String amount;
    private long createTime;
    private String transactionId;

    public ShopPay() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
