/*
 * Response body returning the outcome of a redeem request as a RedeemResultBean beside the
 * inherited status fields.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.RedeemResultBean;

public class RedeemResponseBean extends ResponseBean {

	private RedeemResultBean redeemResult;

	public RedeemResultBean getRedeemResult() {
		return redeemResult;
	}

	public void setRedeemResult(RedeemResultBean redeemResult) {
		this.redeemResult = redeemResult;
	}

	
}
