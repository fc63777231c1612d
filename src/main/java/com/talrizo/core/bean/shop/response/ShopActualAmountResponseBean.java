/*
 * Response payload that carries one ShopActualAmount beside the inherited ResponseBean fields;
 * amountDetail stays null until its setter runs.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopActualAmount;

public class ShopActualAmountResponseBean extends ResponseBean {
	private ShopActualAmount amountDetail;

	public ShopActualAmount getAmountDetail() {
		return amountDetail;
	}

	public void setAmountDetail(ShopActualAmount amountDetail) {
		this.amountDetail = amountDetail;
	}
	
}
