/*
 * Response payload that wraps a single ShopSku beside the inherited ResponseBean fields, null
 * until set.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopSku;

public class ShopSkuResponseBean extends ResponseBean {

	private ShopSku sku;

	public ShopSku getSku() {
		return sku;
	}

	public void setSku(ShopSku sku) {
		this.sku = sku;
	}
	
}
