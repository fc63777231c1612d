/*
 * Response payload that holds a list of ShopAddress entries beside the inherited ResponseBean
 * fields.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopAddress;

import java.util.List;

public class ShopAddressListResponseBean extends ResponseBean {

	/**
	 * The setter stores the caller's list itself, so later changes to that list show through the
	 * getter; it is null until set.
	 */
	private List<ShopAddress> addresses;

	public List<ShopAddress> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<ShopAddress> addresses) {
		this.addresses = addresses;
	}
	
}
