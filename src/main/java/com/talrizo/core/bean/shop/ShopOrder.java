/*
 * Holds one shop order as a bean: its serial id, delivery address, line entries, payment, money
 * figures, status, deadlines, remark, discounts and after-sale services. The static helpers read
 * those fields to answer common questions: the price before discounts, the entry with a given id,
 * the live service on an entry, and whether the order is unpaid. Each helper returns null or false
 * for a null order rather than throwing. getTotal works out a total from the actual amount and
 * postage when none was stored.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

import java.math.BigDecimal;
import java.util.List;

public class ShopOrder extends BaseBean {

	/**
	 * Status values are plain strings matched with equals. Created and PaymentGenerated are the
	 * two states isOrderUnPaid treats as unpaid.
	 */
	public static final String ORDER_STATUS_CREATED = "Created";
	public static final String ORDER_STATUS_PAYMENT_GENERATED = "PaymentGenerated";

	public static final String ORDER_STATUS_SIGNED = "Signed"; // 已签收
	public static final String ORDER_STATUS_COMPLETED = "Completed"; // 已完成
	
	/**
	 * The discounts that getActualAmountWithoutDiscount adds back onto actualAmount.
	 */
	private List<ShopDiscount> discountsDetail;
	
	private String serialId;
	
	private ShopAddress address;
	
	private List<ShopOrderEntry> orderEntries;
	
	private ShopPay pay;
	
	private BigDecimal amount; // 总价
	
	private BigDecimal redeemAmount; // 积分抵扣
	
	private BigDecimal actualAmount; // 商品实际总价
	
	private BigDecimal postage; // 邮费
	
	private BigDecimal total; // 总消费 （实际商品总价+邮费）
	
	private String status;
	
	private long payBefore;

	private long createTime;
	
	private String remark;
	
	private BigDecimal vipOff;
	
	private boolean isVip;
	
	private List<ShopService> services;
	
	private long signBefore;
	
	/**
	 * Starts from actualAmount and adds every discount whose amount is non-null. For example,
	 * actualAmount 80 with discounts 10 and 5 gives 95. It returns null when the order or
	 * actualAmount is null, and actualAmount alone when there is no discount list.
	 */
	public static final BigDecimal getActualAmountWithoutDiscount(ShopOrder shopOrder) {
		if (shopOrder==null || shopOrder.actualAmount==null) return null;
		BigDecimal result = shopOrder.actualAmount;
		if (shopOrder.discountsDetail!=null) {
			for (ShopDiscount d : shopOrder.discountsDetail) {
				if (d.getAmount()!=null) result = result.add(d.getAmount());
			}
		}
		return result;
	}
	
	/**
	 * Linear search that returns the first entry with a matching id, or null when the order, its
	 * list or a match is missing.
	 */
	public static final ShopOrderEntry getEntry(ShopOrder order, long orderEntryId) {
		if (order!=null && order.getOrderEntries()!=null) {
			for (ShopOrderEntry entry : order.getOrderEntries()) {
				if (entry.getId()==orderEntryId) return entry;
			}
		}
		return null;
	}
	/**
	 * Among the services for this entry it keeps the one with the greatest createTime. Because the
	 * test is a strict greater-than, a tie keeps the one that comes first in the list. If that
	 * latest service is cancelled, null is returned even when an older service is still open.
	 */
	public static final ShopService getService(ShopOrder order, long orderEntryId) {
		if (order!=null && order.getServices()!=null) {
			ShopService result = null;
			for (ShopService s : order.getServices()) {
				if (s.getOrderEntryId() == orderEntryId) {
					if (result==null || s.getCreateTime()>result.getCreateTime()) {
						result = s;
					}
				}
			}
			// Both spellings of the cancelled status are checked, so either one hides the service.
			if (result!=null && "Cancelled".equals(result.getStatus())) {
				result = null;
			}
			if (result!=null && "Canceled".equals(result.getStatus())) {
				result = null;
			}
			return result;
		}
		return null;
	}
	
	public static final boolean isOrderUnPaid(ShopOrder order) {
		return order!=null && (ShopOrder.ORDER_STATUS_CREATED.equals(order.getStatus()) 
				|| ShopOrder.ORDER_STATUS_PAYMENT_GENERATED.equals(order.getStatus()));
	}
	
	public BigDecimal getActualAmount() {
		return actualAmount;
	}

	public ShopAddress getAddress() {
		return address;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public List<ShopDiscount> getDiscountsDetail() {
		return discountsDetail;
	}

	public List<ShopOrderEntry> getOrderEntries() {
		return orderEntries;
	}

	public ShopPay getPay() {
		return pay;
	}

	public long getPayBefore() {
		return payBefore;
	}

	public BigDecimal getPostage() {
		return postage;
	}

	
	public BigDecimal getRedeemAmount() {
		return redeemAmount;
	}

	public String getRemark() {
		return remark;
	}

	public String getSerialId() {
		return serialId;
	}

	public List<ShopService> getServices() {
		return services;
	}

	public long getSignBefore() {
		return signBefore;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * A stored total always wins. Without one, the total is actualAmount plus postage: for
	 * example, 95 plus 10 gives 105, and a null postage gives just 95. The result is null only
	 * when both total and actualAmount are null.
	 */
	public BigDecimal getTotal() {
		if (total==null && actualAmount!=null) {
			return postage!=null ? actualAmount.add(postage) : actualAmount;
		}
		return total;
	}

	public BigDecimal getVipOff() {
		return vipOff;
	}

	public boolean isIsVip() {
		return isVip;
	}

	public void setActualAmount(BigDecimal actualAmount) {
		this.actualAmount = actualAmount;
	}

	public void setAddress(ShopAddress address) {
		this.address = address;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDiscountsDetail(List<ShopDiscount> discountsDetail) {
		this.discountsDetail = discountsDetail;
	}

	public void setIsVip(boolean isVip) {
		this.isVip = isVip;
	}

	public void setOrderEntries(List<ShopOrderEntry> orderEntries) {
		this.orderEntries = orderEntries;
	}

	public void setPay(ShopPay pay) {
		this.pay = pay;
	}

	public void setPayBefore(long payBefore) {
		this.payBefore = payBefore;
	}

	public void setPostage(BigDecimal postage) {
		this.postage = postage;
	}

	public void setRedeemAmount(BigDecimal redeemAmount) {
		this.redeemAmount = redeemAmount;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public void setServices(List<ShopService> services) {
		this.services = services;
	}

	public void setSignBefore(long signBefore) {
		this.signBefore = signBefore;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public void setVipOff(BigDecimal vipOff) {
		this.vipOff = vipOff;
	}
}
