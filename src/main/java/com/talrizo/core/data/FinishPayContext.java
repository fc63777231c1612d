/*
 * Plain data holder for the result of a finished payment: the device order id, the amount paid and
 * the transaction account and number, each set and read through its own accessor.
 */
package com.talrizo.core.data;

import com.talrizo.core.bean.BaseBean;

import java.math.BigDecimal;

public class FinishPayContext extends BaseBean {
    /**
     * Stays 0 until set, since it is a primitive long rather than a boxed Long.
     */
    private long deviceOrderId;
    /**
     * Null until set; no scale or rounding is applied to it here.
     */
    private BigDecimal payMoney;
    private String transactionAccount;
    private String transactionNo;

    public FinishPayContext() {
    }

    public long getDeviceOrderId() {
        return deviceOrderId;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public String getTransactionAccount() {
        return transactionAccount;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setDeviceOrderId(long deviceOrderId) {
        this.deviceOrderId = deviceOrderId;
    }

    public void setPayMoney(BigDecimal payMoney) {
        this.payMoney = payMoney;
    }

    public void setTransactionAccount(String transactionAccount) {
        this.transactionAccount = transactionAccount;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }
}
