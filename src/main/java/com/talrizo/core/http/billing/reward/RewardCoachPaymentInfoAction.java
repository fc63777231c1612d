/*
 * Builds a request on EcRequest to /getAppRewardOrderPaymentInfo for a reward order to another
 * user. It carries the target user id, the amount, a pay-way code and an optional user name, all
 * set once by the constructor.
 */
package com.talrizo.core.http.billing.reward;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.math.BigDecimal;
import java.util.Set;

public class RewardCoachPaymentInfoAction extends EcRequest {

	long userId; 
	
	BigDecimal payMoney; 
	
	int payWay; 
	
	String userName;

	public RewardCoachPaymentInfoAction(Context context, long userId,
			BigDecimal payMoney, int payWay, String userName) {
		super(context);
		this.userId = userId;
		this.payMoney = payMoney;
		this.payWay = payWay;
		this.userName = userName;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// payMoney must not be null, since toString is called on it. The three values go in as
		// name/value pairs in one call: userId 7, 9.90 and payWay 2 give to_user_id=7,
		// pay_money=9.90 and pay_way=2.
		ActionRequest.addToParames(params, "to_user_id", "" + this.userId, "pay_money", this.payMoney.toString(), "pay_way", "" + this.payWay);
		// to_user_name is sent only when a name was given.
		if(this.userName != null) ActionRequest.addToParames(params, "to_user_name", this.userName);
	}

	@Override
	public String getSubUrl() {
		return "/getAppRewardOrderPaymentInfo";
	}
}
