/*
 * Response payload with two plain strings, payway and thirdPayStr, beside the inherited
 * ResponseBean fields; both stay null until their setters run.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;

public class ShopThirdPayResponseBean extends ResponseBean {
	private String payway;
	private String thirdPayStr;
	
	public String getPayway() {
		return payway;
	}
	public String getThirdPayStr() {
		return thirdPayStr;
	}
	public void setPayway(String payway) {
		this.payway = payway;
	}
	public void setThirdPayStr(String thirdPayStr) {
		this.thirdPayStr = thirdPayStr;
	}
	
}
