/*
 * Models one line of an order: the item, SKU, quantity, amounts and shipping details. The static
 * helpers decide whether return or exchange is allowed, work out an amount without the VIP
 * discount, and count or group entries by courier and tracking number. The shipping getters turn
 * null into an empty string, so the keys built by the grouping helpers never contain the text
 * "null".
 */
package com.talrizo.core.bean.shop;

import android.text.TextUtils;

import com.talrizo.core.bean.BaseBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ShopOrderEntry extends BaseBean {

	private long id;
	
	private ShopItem item;
	
	private int skuId;
	
	private int number;
	
	private String expressCompany;
	
	private String trackingNo;
	
	private String status;
	
	private BigDecimal amount;
	
	private BigDecimal actualAmount;

	private BigDecimal redeemAmount;
	
	private BigDecimal postage;
	
	private BigDecimal vipOff;

	/**
	 * 订单已签收或已完成时允许"退货"或者"换货"
	 */
	public static final boolean allowExchangeAndReturn(ShopOrder order, ShopOrderEntry entry) {
		// Only the order's status decides the result. The entry is checked for null, but its own
		// status is never read.
		return order!=null && entry!=null
				&& (ShopOrder.ORDER_STATUS_SIGNED.equals(order.getStatus()) || ShopOrder.ORDER_STATUS_COMPLETED.equals(order.getStatus()));
	}
	
	/**
	 * With vipOff set, the result is amount minus vipOff; otherwise it is actualAmount, which may
	 * itself be null. A null entry or null amount gives null.
	 */
	public static final BigDecimal getAmountWithOutVipOff(ShopOrderEntry entry, boolean isPerUnit) {
		BigDecimal r = null;
		if (entry!=null && entry.getAmount()!=null) {
			if (entry.getVipOff()!=null) {
				r = entry.getAmount().subtract(entry.getVipOff());
			} else {
				r = entry.getActualAmount();
			}
		}
		// A non-null r implies the entry was non-null. For a per-unit result, quantities of 0 or 1
		// leave r whole. Otherwise r is divided by the quantity to 2 decimals, rounding half up:
		// for example, 90 over 4 gives 22.50, and 100 over 3 gives 33.33.
		if (isPerUnit && r!=null && entry.getNumber()>1) {
			r = r.divide(new BigDecimal(entry.getNumber()), 2, BigDecimal.ROUND_HALF_UP);
		}
		return r;
	} 
	
	/**
	 * Counts the distinct courier-plus-tracking-number pairs among entries that have a tracking
	 * number. Two entries sharing a parcel count once, and entries without a tracking number are
	 * ignored.
	 */
	public static final int getDeliverdOrderNoCount(List<ShopOrderEntry> entries) {
		Set<String> nos = new HashSet<String>();
		if (entries!=null) {
			for (ShopOrderEntry e : entries) {
				if (!TextUtils.isEmpty(e.getTrackingNo())) nos.add(e.getExpressCompany() + e.getTrackingNo());
			}
		}
		return nos.size();
	}
	
	/**
	 * Groups entries by the trimmed courier-plus-tracking-number key. Every entry with neither
	 * value falls into one group under the empty key. The LinkedHashMap keeps the groups in the
	 * order their keys first appear, and each group keeps its entries in input order.
	 */
	public static final List<List<ShopOrderEntry>> groupByLogistics(List<ShopOrderEntry> entries){
		LinkedHashMap<String, List<ShopOrderEntry>> m = new LinkedHashMap<String, List<ShopOrderEntry>>();
		
		if (entries!=null) {
			for (ShopOrderEntry e : entries) {
				String key = e.getExpressCompany() + e.getTrackingNo();
				key = key.trim();
				List<ShopOrderEntry> list = m.get(key);
				if (list == null) {
					list = new ArrayList<ShopOrderEntry>();
					m.put(key, list);
				}
				list.add(e);
			}
		}

		return new ArrayList<List<ShopOrderEntry>>(m.values());
	}
	
	public BigDecimal getActualAmount() {
		return actualAmount;
	}
	
	public BigDecimal getAmount() {
		return amount;
	}

	public String getExpressCompany() {
		return expressCompany==null?"":expressCompany;
	}

	public long getId() {
		return id;
	}

	public ShopItem getItem() {
		return item;
	}

	public int getNumber() {
		return number;
	}

	public BigDecimal getPostage() {
		return postage;
	}

	public BigDecimal getRedeemAmount() {
		return redeemAmount;
	}

	public int getSkuId() {
		return skuId;
	}

	public String getStatus() {
		return status;
	}

	public String getTrackingNo() {
		return trackingNo==null?"":trackingNo;
	}

	public BigDecimal getVipOff() {
		return vipOff;
	}

	public void setActualAmount(BigDecimal actualAmount) {
		this.actualAmount = actualAmount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setExpressCompany(String expressCompany) {
		this.expressCompany = expressCompany;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setItem(ShopItem item) {
		this.item = item;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setPostage(BigDecimal postage) {
		this.postage = postage;
	}

	public void setRedeemAmount(BigDecimal redeemAmount) {
		this.redeemAmount = redeemAmount;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTrackingNo(String trackingNo) {
		this.trackingNo = trackingNo;
	}

	public void setVipOff(BigDecimal vipOff) {
		this.vipOff = vipOff;
	}
}
