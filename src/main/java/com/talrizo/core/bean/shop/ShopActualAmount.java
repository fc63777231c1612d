/*
 * Holds the money figures of an order or cart total: the amount, the current and total values,
 * postage, the discounts applied and the VIP reduction. Its one helper, getAmountFixed, works out
 * what is payable after the VIP reduction.
 */
package com.talrizo.core.bean.shop;

import java.math.BigDecimal;
import java.util.List;

import com.talrizo.core.bean.BaseBean;

public class ShopActualAmount extends BaseBean {

	private BigDecimal amount;

	private BigDecimal current;

	/**
	 * 有哪些折扣
	 */
	private List<ShopDiscount> discounts;

	private BigDecimal postage;

	private BigDecimal total;

	/**
	 * vip优惠金额
	 */
	private BigDecimal vipOff;

	/**
	 * Returns null when the holder or its amount is null, and returns the amount unchanged when
	 * vip is false or vipOff is null. Otherwise it subtracts vipOff and floors the result at zero:
	 * amount 100 with vipOff 20 gives 80, while amount 30 with vipOff 50 gives 0 rather than -20.
	 */
	public static final BigDecimal getAmountFixed(ShopActualAmount shopActualAmount, boolean vip) {
		if (shopActualAmount != null && shopActualAmount.getAmount() != null) {
			if (vip && shopActualAmount.getVipOff() != null) {
				BigDecimal amountFixed = shopActualAmount.getAmount().subtract(shopActualAmount.getVipOff());
				BigDecimal zero = new BigDecimal(0);
				// Clamps both an exact zero and any negative result to a new zero, so the payable
				// amount is never below zero.
				if (amountFixed.compareTo(zero) <= 0) {
					amountFixed = zero;
				}
				return amountFixed;
			} else {
				return shopActualAmount.getAmount();
			}
		}

		return null;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public BigDecimal getCurrent() {
		return current;
	}

	public List<ShopDiscount> getDiscounts() {
		return discounts;
	}

	public BigDecimal getPostage() {
		return postage;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public BigDecimal getVipOff() {
		return vipOff;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setCurrent(BigDecimal current) {
		this.current = current;
	}

	public void setDiscounts(List<ShopDiscount> discounts) {
		this.discounts = discounts;
	}

	public void setPostage(BigDecimal postage) {
		this.postage = postage;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public void setVipOff(BigDecimal vipOff) {
		this.vipOff = vipOff;
	}

}
