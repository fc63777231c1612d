/*
 * Response body for paying a reward order, returning the payWay code, a payment info string for
 * the client and the RewardOrderBean itself.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.RewardOrderBean;

public class RewardOrderPaymentInfoResponseBean extends ResponseBean {

	/**
	 * Boxed Integer, so an absent pay way stays null instead of 0.
	 */
	private Integer payWay;

    private String paymentInfo;

	private RewardOrderBean rewardOrder;

    public Integer getPayWay() {
        return payWay;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public RewardOrderBean getRewardOrder() {
		return rewardOrder;
	}

    public void setPayWay(Integer payWay) {
        this.payWay = payWay;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setRewardOrder(RewardOrderBean rewardOrder) {
		this.rewardOrder = rewardOrder;
	}



}
