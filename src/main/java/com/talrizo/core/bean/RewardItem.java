/*
 * Describes one reward option: text, a long id, an exact BigDecimal amount and an int weight.
 */
package com.talrizo.core.bean;

import java.math.BigDecimal;

public class RewardItem extends BaseBean {

    private String content;
    private long id;
    /**
     * Exact decimal amount, null until set.
     */
    private BigDecimal payMoney;
    /**
     * Defaults to 0; this class gives the weight no meaning and applies it to nothing.
     */
    private int weight;

    public RewardItem() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(BigDecimal payMoney) {
        this.payMoney = payMoney;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
