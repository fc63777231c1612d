/*
 * Response payload that carries one ShopOrder beside the inherited ResponseBean fields; order is
 * null until it is set.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopOrder;

public class ShopOrderResponseBean extends ResponseBean {
	private ShopOrder order;

	public ShopOrder getOrder() {
		return order;
	}

	public void setOrder(ShopOrder order) {
		this.order = order;
	}
	
}
