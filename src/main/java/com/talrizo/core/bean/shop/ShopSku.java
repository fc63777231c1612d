/*
 * Describes one SKU: its prices, VIP discount, stock, sales count, image and list of attribute
 * values. The static helpers compute a price that is never negative, format the attribute values
 * for display, check stock, and match a SKU against chosen values. getAmount and getOriginalAmount
 * each fall back on the other field, so callers see a price when only one of the two is set.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ShopSku extends BaseBean {

	private int id;
	
	private BigDecimal originalAmount;
	
	private BigDecimal amount;
	
	private BigDecimal vipOff;
	
	private BigDecimal redeemAmount;
	
	private int stock;
	
	private int sold;
	
	private String image;
	
	private List<String> skuValue;

	private Integer itemId;
	
	/**
	 * Never returns null or a negative value; a null SKU or a missing price gives zero. For
	 * example, amount 30 with vipOff 5 gives 25, while vipOff 40 is clamped to 0.
	 */
	public static final BigDecimal getAmountFixed(ShopSku sku, boolean usingVipOff) {
		if (sku==null) return new BigDecimal(0);
		BigDecimal amount = sku.getAmount()!=null?sku.getAmount():sku.getOriginalAmount();
		if (amount==null) return new BigDecimal(0);
		BigDecimal zero = new BigDecimal(0);
		// A vipOff equal to zero in value, at any scale, is skipped rather than subtracted.
		if (usingVipOff && sku.getVipOff()!=null && sku.getVipOff().compareTo(zero)!=0) {
			amount = amount.subtract(sku.getVipOff());
		}
		if (amount.compareTo(zero)>0) {
			return amount;
		} else {
			return zero;
		}
	}
	
	public static final String getDesc(ShopSku sku) {
		if (sku!=null && sku.getSkuValue()!=null && sku.getSkuValue().size()>0) {
			return getDesc(sku.getSkuValue());
		}
		return "";
	}
	
	/**
	 * Wraps each value in curly double quotes with a space on each side, so Red and XL become `
	 * “Red”  “XL” ` with two spaces between them.
	 */
	public static final String getDesc(Collection<String> values) {
		if (values!=null && values.size()>0) {
			StringBuilder sb = new StringBuilder();
			Iterator<String> it = values.iterator();
			while(it.hasNext()) {
				sb.append(" \u201c" + it.next() + "\u201d ");
			}
			return sb.toString();
		}
		return "";
	}
	
	public static final boolean isAvailable(ShopSku sku) {
		return sku!=null && sku.getStock()>0;
	}
	
	/**
	 * False for a null SKU, null SKU values, or a null or empty value list. In loose mode every
	 * given value must appear somewhere among the SKU's values, order aside, and extras are
	 * allowed: SKU [Red, XL] matches [XL].
	 */
	public static final boolean isSkuMatch(ShopSku sku, List<String> values, boolean matchAll) {
		if (sku==null|| sku.getSkuValue()==null || values==null || values.size()<=0) return false;
		
		// 非严格匹配：每个值都出现在 sku 中即可，不要求顺序
		if (!matchAll) {
			for(String v : values) {
				boolean match = false;
				for (String vv : sku.getSkuValue() ) {
					if (match = v.equals(vv)) break;
				}
				if (!match) return false;
			}
			return true;
		}
		
		// Strict mode needs the same size and the same order, so [XL, Red] fails against [Red,
		// XL].
		if (sku.getSkuValue().size()!=values.size()) return false;
			
		int size = values.size();
		for (int i=0; i<size; i++) {
			if (!sku.getSkuValue().get(i).equals(values.get(i))) {
				return false;
			}
		}
		return true;
	}

	public BigDecimal getAmount() {
		return amount==null?originalAmount:amount;
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public Integer getItemId() {
		return itemId;
	}

	public BigDecimal getOriginalAmount() {
		// compareTo treats 0 and 0.00 alike. When originalAmount is null or zero and amount is
		// set, amount is returned instead: original 0.00 with amount 25 gives 25.
		return (originalAmount==null || originalAmount.compareTo(BigDecimal.ZERO)==0)&&amount!=null?amount:originalAmount;
	}

	public BigDecimal getRedeemAmount() {
		return redeemAmount;
	}

	public List<String> getSkuValue() {
		return skuValue;
	}

	public int getSold() {
		return sold;
	}

	public int getStock() {
		return stock;
	}

	public BigDecimal getVipOff() {
		return vipOff;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	public void setOriginalAmount(BigDecimal originalAmount) {
		this.originalAmount = originalAmount;
	}

	public void setRedeemAmount(BigDecimal redeemAmount) {
		this.redeemAmount = redeemAmount;
	}

	public void setSkuValue(List<String> skuValue) {
		this.skuValue = skuValue;
	}

	public void setSold(int sold) {
		this.sold = sold;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public void setVipOff(BigDecimal vipOff) {
		this.vipOff = vipOff;
	}
}
