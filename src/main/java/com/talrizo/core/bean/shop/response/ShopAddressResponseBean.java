/*
 * Response payload that wraps one ShopAddress beside the inherited ResponseBean fields; address is
 * null until setAddress runs.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopAddress;

public class ShopAddressResponseBean extends ResponseBean {

	private ShopAddress address;

	public ShopAddress getAddress() {
		return address;
	}

	public void setAddress(ShopAddress address) {
		this.address = address;
	}
	
}
