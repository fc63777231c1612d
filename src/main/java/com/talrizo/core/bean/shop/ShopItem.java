/*
 * Describes a product with its SKU variants and offers static helpers over it. Each SKU's skuValue
 * list lines up by position with the item's skuGroup list of attribute names. buildSkuMap uses
 * that alignment to group the values by attribute, and findSku and findSkus turn attribute/value
 * pairs into an ordered value list that they hand to ShopSku.isSkuMatch. Other helpers pick a
 * default in-stock SKU, work out the lowest and highest price, map the status to a label, and test
 * online state or VIP discounts. The setters for skuGroup and skus fill the derived skuMaps.
 */
package com.talrizo.core.bean.shop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

import com.talrizo.core.bean.BaseBean;

public class ShopItem extends BaseBean {

	/**
	 * A left/right text pair, used as one row of the item's information list.
	 */
	public final static class ShopItemInfoKV extends BaseBean {
		private String left;
		private String right;

		public String getLeft() {
			return left;
		}

		public String getRight() {
			return right;
		}

		public void setLeft(String left) {
			this.left = left;
		}

		public void setRight(String right) {
			this.right = right;
		}
	}

	/**
	 * Groups SKU values under their attribute names. For example, group [color, size] with SKUs
	 * [red, M] and [red, L] gives color → [red, red] and size → [M, L]. Repeated values are kept,
	 * and the keys follow the order of skuGroup. A null item, or an empty group or SKU list, gives
	 * an empty map, never null.
	 */
	public static final LinkedHashMap<String, List<String>> buildSkuMap(ShopItem item) {
		LinkedHashMap<String, List<String>> skuTypes = new LinkedHashMap<String, List<String>>();

		List<String> skuGroup = item != null ? item.getSkuGroup() : null;
		List<ShopSku> skus = item != null ? item.getSkus() : null;

		if (skuGroup != null && skuGroup.size() > 0 && skus != null && skus.size() > 0) {
			for (ShopSku sku : skus) {
				List<String> idx2Types = sku.getSkuValue();
				// A SKU whose value count differs from the group size is skipped, because its
				// values could not be lined up with attribute names by position.
				if (idx2Types != null && idx2Types.size() == skuGroup.size()) {
					for (int i = 0; i < idx2Types.size(); i++) {
						String key = skuGroup.get(i);
						String value = idx2Types.get(i);
						List<String> list = skuTypes.get(key);
						if (list == null) {
							list = new ArrayList<String>();
							skuTypes.put(key, list);
						}
						list.add(value);
					}
				}
			}
		}
		return skuTypes;
	}

	/**
	 * Reads the varargs as alternating key and value, so ("color","red","size","M") becomes
	 * {color=red, size=M}. An odd count gives an empty map. Pairs with a null side are dropped,
	 * and a repeated key keeps its last value.
	 */
	private static final Map<String, String> kvToMap(String... skuKey) {
		Map<String, String> skuKeyValues = new HashMap<String, String>();
		if (skuKey != null && skuKey.length % 2 == 0) {
			for (int i = 0; i < skuKey.length; i += 2) {
				String key = skuKey[i];
				String value = skuKey[i + 1];
				if (key != null && value != null) {
					skuKeyValues.put(key, value);
				}
			}
		}
		return skuKeyValues;
	}

	public static final ShopSku findSku(ShopItem item, String... skuKeyAndValue) {
		return findSku(item, kvToMap(skuKeyAndValue));
	}

	/**
	 * Needs exactly one pair per attribute. It lays the values out in skuGroup order and returns
	 * the first SKU that ShopSku.isSkuMatch accepts with its third argument true. Otherwise it
	 * returns null.
	 */
	public static final ShopSku findSku(ShopItem item, Map<String, String> skuKeyValues) {
		// Comparing sizes here rejects a map with missing or extra keys before any values are
		// collected.
		if (item != null && item.getSkuGroup() != null && item.getSkus() != null && skuKeyValues != null && skuKeyValues.size() > 0
				&& skuKeyValues.size() == item.getSkuGroup().size()) {

			List<String> skuValues = new ArrayList<String>();
			for (String skuKey : item.getSkuGroup()) {
				String skuValue = skuKeyValues.get(skuKey);
				if (skuValue != null && skuValue.trim().length() > 0) {
					skuValues.add(skuValue);
				}
			}

			// A blank or missing value for any attribute shortens the list and leads to null here.
			if (skuValues.size() == item.getSkuGroup().size()) {
				for (ShopSku sku : item.getSkus()) {
					if (ShopSku.isSkuMatch(sku, skuValues, true)) {
						return sku;
					}
				}
			}
		}

		return null;
	}

	public static final List<ShopSku> findSkus(ShopItem item, boolean stockOnly, String... skuKeyAndValue) {
		return findSkus(item, stockOnly, kvToMap(skuKeyAndValue));
	}

	/**
	 * Unlike findSku, this accepts any subset of attributes and skips blank values. It then
	 * collects every SKU that isSkuMatch accepts with its third argument false. With stockOnly
	 * set, only SKUs with positive stock are kept. The result is always a new list, empty when
	 * nothing matches or the input is null.
	 */
	public static final List<ShopSku> findSkus(ShopItem item, boolean stockOnly, Map<String, String> skuKeyValues) {
		List<ShopSku> result = new ArrayList<ShopSku>();
		if (item != null && item.getSkuGroup() != null && item.getSkus() != null && skuKeyValues != null && skuKeyValues.size() > 0) {
			List<String> skuValues = new ArrayList<String>();
			for (String skuKey : item.getSkuGroup()) {
				String skuValue = skuKeyValues.get(skuKey);
				if (skuValue != null && skuValue.trim().length() > 0) {
					skuValues.add(skuValue);
				}
			}
			for (ShopSku sku : item.getSkus()) {
				if (ShopSku.isSkuMatch(sku, skuValues, false)) {
					if (stockOnly && sku.getStock() > 0) {
						result.add(sku);
					} else if (!stockOnly) {
						result.add(sku);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first SKU in list order with positive stock, or null when every SKU is sold out
	 * or there are none.
	 */
	public static final ShopSku getDefaultSku(ShopItem item) {
		if (item != null && item.getSkus() != null && item.getSkus().size() > 0) {
			for (int i = 0; i < item.getSkus().size(); i++) {
				ShopSku sku = item.getSkus().get(i);
				if (sku.getStock() > 0) {
					return sku;
				}
			}
		}

		return null;
	}

	/**
	 * Returns a new two-element array of the lowest and highest price across the SKUs. With
	 * usePresent false each SKU uses originalAmount, falling back to amount when that is null or
	 * zero; with usePresent true the preference is reversed. For example, prices 25, 10 and 18
	 * give [10, 25]. A SKU with neither price is ignored, and no usable price gives [0, 0].
	 */
	public static final BigDecimal[] getPriceInterval(ShopItem item, boolean usePresent) {
		BigDecimal start = null, end = null;
		if (item != null && item.getSkus() != null && item.skus.size() > 0) {
			BigDecimal zero = new BigDecimal(0);
			for (ShopSku sku : item.skus) {
				BigDecimal amount;
				if (!usePresent) {
					amount = sku.getOriginalAmount();
					if (amount == null || amount.compareTo(zero) == 0) {
						amount = sku.getAmount();
					}
				} else {
					amount = sku.getAmount();
					if (amount == null || amount.compareTo(zero) == 0) {
						amount = sku.getOriginalAmount();
					}
				}
				// The first usable price sets both bounds. Each later price can only widen them.
				if (amount != null) {
					if (start == null) {
						start = amount;
					} else if (amount.compareTo(start) < 0) {
						start = amount;
					}
					if (end == null) {
						end = amount;
					} else if (amount.compareTo(end) > 0) {
						end = amount;
					}
				}

			}
		}

		if (start == null) {
			start = new BigDecimal(0);
		}
		if (end == null) {
			end = new BigDecimal(0);
		}

		return new BigDecimal[] { start, end };
	}

	/**
	 * Matches the status case-insensitively. OFFLINE, READY and RESTOCK each get a fixed label,
	 * while ONLINE, an unknown status or a null item give the empty string.
	 */
	public static final String getUnableReason(ShopItem item) {
		if (item != null) {
			if ("OFFLINE".equalsIgnoreCase(item.getStatus())) {
				return "已下架";
			} else if ("ONLINE".equalsIgnoreCase(item.getStatus())) {
				return "";
			} else if ("READY".equalsIgnoreCase(item.getStatus())) {
				return "即将上线";
			} else if ("RESTOCK".equalsIgnoreCase(item.getStatus())) {
				return "已售罄";
			}
		}
		return "";
	}

	public static final boolean hasLabelDesc(ShopItem item) {
		return item != null && item.getDesc() != null && item.getDesc().getLabels() != null && item.getDesc().getLabels().size() > 0;
	}

	public static final boolean hasPictureDesc(ShopItem item) {
		return item != null && item.getDesc() != null && item.getDesc().getPics() != null && item.getDesc().getPics().size() > 0;
	}

	/**
	 * True as soon as any SKU has a vipOff strictly above zero. A null vipOff or a zero vipOff
	 * does not count.
	 */
	public static final boolean hasVipOff(ShopItem item) {
		if (item != null && item.getSkus() != null) {
			for (ShopSku sku : item.getSkus()) {
				if (sku.getVipOff() != null && sku.getVipOff().compareTo(BigDecimal.ZERO) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The comparison ignores case, so "online" also counts. A null status gives false.
	 */
	public static final boolean isOnline(ShopItem item) {
		return item != null && item.getStatus() != null && item.getStatus().equalsIgnoreCase("ONLINE");
	}

	private List<ShopCategory> category;

	private ShopDescription desc;

	private long endTime;

	/**
	 * 赠品
	 */
	private ShopGiftInfo gift;

	private int id;

	private List<String> images;

	private List<ShopItemInfoKV> information;

	private Integer paymentInTime;

	private Integer pointTo;

	private BigDecimal postage;

	private List<String> skuGroup;
	
	/**
	 * Attribute-to-values entries built by buildSkuMap and kept out of JSON. They are added by
	 * whichever of setSkuGroup and setSkus runs while the other field is already set.
	 */
	@JsonIgnore
	private List<Map.Entry<String, List<String>>> skuMaps = new ArrayList<Map.Entry<String, List<String>>>();

	private List<ShopSku> skus;

	private int sold;

	private int soldToShow;

	private long startTime;

	/**
	 * 上线状态
	 */
	private String status;

	private String subtitle;

	private String thumbnail;

	private String title;

	/**
	 * 商品类型
	 */
	private String type;

	private long updateTime;

	public List<ShopCategory> getCategory() {
		return category;
	}

	public ShopDescription getDesc() {
		return desc;
	}

	public long getEndTime() {
		return endTime;
	}

	public ShopGiftInfo getGift() {
		return gift;
	}

	public int getId() {
		return id;
	}

	public List<String> getImages() {
		return images;
	}

	public List<ShopItemInfoKV> getInformation() {
		return information;
	}

	public Integer getPaymentInTime() {
		return paymentInTime;
	}

	public Integer getPointTo() {
		return pointTo;
	}

	public BigDecimal getPostage() {
		return postage;
	}

	public List<String> getSkuGroup() {
		return skuGroup;
	}

	@JsonIgnore
	public List<Map.Entry<String, List<String>>> getSkuMaps() {
		return skuMaps;
	}
	public List<ShopSku> getSkus() {
		return skus;
	}

	public int getSold() {
		return sold;
	}

	public int getSoldToShow() {
		return soldToShow;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getStatus() {
		return status;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setCategory(List<ShopCategory> category) {
		this.category = category;
	}

	public void setDesc(ShopDescription desc) {
		this.desc = desc;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setGift(ShopGiftInfo gift) {
		this.gift = gift;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public void setInformation(List<ShopItemInfoKV> information) {
		this.information = information;
	}

	public void setPaymentInTime(Integer paymentInTime) {
		this.paymentInTime = paymentInTime;
	}

	public void setPointTo(Integer pointTo) {
		this.pointTo = pointTo;
	}

	public void setPostage(BigDecimal postage) {
		this.postage = postage;
	}

	/**
	 * When skus are already present, adds the current buildSkuMap entries to skuMaps, so the SKU
	 * grouping is ready whichever setter runs last.
	 */
	public void setSkuGroup(List<String> skuGroup) {
		this.skuGroup = skuGroup;

		if (this.skus != null) {
			LinkedHashMap<String, List<String>> skuMap = buildSkuMap(this);
			if (skuMap != null) {
				skuMaps.addAll(skuMap.entrySet());
			}
		}
	}

	/**
	 * Mirrors setSkuGroup: if skuGroup is already set, the grouping of the new SKUs is added to
	 * skuMaps.
	 */
	public void setSkus(List<ShopSku> skus) {
		this.skus = skus;
		if (this.skuGroup != null) {
			LinkedHashMap<String, List<String>> skuMap = buildSkuMap(this);
			if (skuMap != null) {
				skuMaps.addAll(skuMap.entrySet());
			}

		}
	}

	public void setSold(int sold) {
		this.sold = sold;
	}

	public void setSoldToShow(int soldToShow) {
		this.soldToShow = soldToShow;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

}
