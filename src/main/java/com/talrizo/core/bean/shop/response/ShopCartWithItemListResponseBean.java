/*
 * Response payload that carries one ShopCart, held under the name cartWithItemList, beside the
 * inherited ResponseBean fields.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopCart;

public class ShopCartWithItemListResponseBean extends ResponseBean {
	/**
	 * Null until setCartWithItemList is called.
	 */
	private ShopCart cartWithItemList;

	public ShopCart getCartWithItemList() {
		return cartWithItemList;
	}

	public void setCartWithItemList(ShopCart cartWithItemList) {
		this.cartWithItemList = cartWithItemList;
	}
	
}
