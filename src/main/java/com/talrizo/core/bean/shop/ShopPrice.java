/*
 * Bundles a discount list with an amount and an actual amount, held as three private fields.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

import java.math.BigDecimal;
import java.util.List;

public class ShopPrice extends BaseBean {

	private List<ShopDiscount> discounts;
	
	private BigDecimal amount;
	
	private BigDecimal actualAmount;
}
