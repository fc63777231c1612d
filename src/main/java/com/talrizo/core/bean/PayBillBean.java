/*
 * Holds one payment record: order id, payment method code, transaction account and number, and
 * amount paid.
 */
package com.talrizo.core.bean;

import java.math.BigDecimal;

public class PayBillBean extends BaseBean {

    private long orderId;
    /**
     * A bare int code that defaults to 0; this class gives no meaning to its values.
     */
    private int payWay;
    private String transactionAccount;
    private String transactionNo;
    /**
     * BigDecimal keeps the amount exact, but it is null until set, so readers must allow for null.
     */
    private BigDecimal payMoney;

    public PayBillBean() {
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public String getTransactionAccount() {
        return transactionAccount;
    }

    public void setTransactionAccount(String transactionAccount) {
        this.transactionAccount = transactionAccount;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(BigDecimal payMoney) {
        this.payMoney = payMoney;
    }
}
