/*
 * Models a user's shopping cart as a list of (SKU id, quantity) entries. The cart also keeps
 * lookup maps from SKU id to entry, item and SKU, which setEntries and setItems rebuild or fill.
 * The static helpers read and change carts through these. They check stock and a cap of 99 units
 * across the whole cart before adding. They also merge duplicate entries and update or delete
 * entries in place.
 */
package com.talrizo.core.bean.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

import com.talrizo.core.bean.BaseBean;

public class ShopCart extends BaseBean {

	/**
	 * The cap on the sum of all entry numbers, checked by enableAddToCart and isFull.
	 */
	private static final int ALL_SKU_MAX = 99;

	public static final ShopCartEntry createCartEntry(int skuId, int count) {
		ShopCartEntry e = new ShopCartEntry();
		e.setSkuId(skuId);
		e.setNumber(count);
		return e;
	}

	/**
	 * Removes every entry for the SKU by walking backwards, so removing an entry does not shift
	 * the indexes still to be visited. A null entry list is first replaced through setEntries with
	 * an empty list.
	 */
	public static final void deleteEntry(ShopCart cart, int skuId) {
		if (cart != null) {
			if (cart.getEntries() == null) {
				cart.setEntries(new ArrayList<ShopCartEntry>());
			}
			try {
				for (int i = cart.getEntries().size() - 1; i >= 0; i--) {
					if (cart.getEntries().get(i).getSkuId() == skuId) {
						cart.getEntries().remove(i);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Allows the add only when the new SKU quantity stays within stock and the whole cart stays
	 * within the cap. For example, with stock 5, 3 already in the cart and 97 units in total,
	 * adding 2 gives 5 ≤ 5 and 99 ≤ 99, so it is allowed. Adding 3 fails the stock check. A null
	 * cart or SKU gives false.
	 */
	public static final boolean enableAddToCart(ShopCart cart, ShopSku sku, int count) {
		if (cart != null && sku != null) {
			// Reads the current quantity through the skuEntries index, not the list.
			long count1 = count + getSkuCount(cart, sku.getId());
			if (count1 <= sku.getStock()) {
				long allCount = count + getAllSkuCount(cart);
				return allCount <= ALL_SKU_MAX;
			}
		}
		return false;
	}

	/**
	 * Merges entries of the same SKU and drops entries whose total number is not positive.
	 */
	public static final void fix(ShopCart cart) {
		if (cart != null) {
			if (cart.getEntries() != null && cart.getEntries().size() > 0) {
				Map<Integer, List<ShopCartEntry>> map = new LinkedHashMap<Integer, List<ShopCartEntry>>();
				for (ShopCartEntry e : cart.getEntries()) {
					List<ShopCartEntry> list = map.get(e.getSkuId());
					if (list == null) {
						list = new ArrayList<ShopCartEntry>();
						map.put(e.getSkuId(), list);
					}
					list.add(e);
				}
				List<ShopCartEntry> list = new ArrayList<ShopCartEntry>();
				for (Map.Entry<Integer, List<ShopCartEntry>> me : map.entrySet()) {
					ShopCartEntry cartEntry = new ShopCartEntry();
					cartEntry.setSkuId(me.getKey());
					for (ShopCartEntry t : me.getValue()) {
						cartEntry.setNumber(cartEntry.getNumber() + t.getNumber());
					}
					if (cartEntry.getNumber() > 0) {
						list.add(cartEntry);
					}
				}
				cart.setEntries(list);
			}
		}
	}

	/**
	 * Sums the number field of every entry in the list. A null cart or null list gives 0.
	 */
	public static final long getAllSkuCount(ShopCart cart) {
		int count = 0;
		if (cart != null && cart.getEntries() != null) {
			for (ShopCartEntry e : cart.getEntries()) {
				count += e.getNumber();
			}
		}
		return count;
	}

	/**
	 * Looks the SKU up in skuEntries, so it sees the entries as of the last setEntries call.
	 */
	public static final long getSkuCount(ShopCart cart, int skuId) {
		if (cart != null && cart.getSkuEntries() != null) {
			ShopCartEntry shopCartEntry = cart.getSkuEntries().get(skuId);
			if (shopCartEntry != null) {
				return shopCartEntry.getNumber();
			}
		}
		return 0;
	}

	public static final boolean hasSku(ShopCart cart, int skuId) {
		return cart != null && cart.getSkuEntries() != null && cart.getSkuEntries().get(skuId) != null;
	}

	/**
	 * Returns true once the total reaches 99 units. A null cart is never full.
	 */
	public static final boolean isFull(ShopCart cart) {
		return (cart != null && getAllSkuCount(cart) >= ALL_SKU_MAX);
	}

	/**
	 * Changes only the first entry whose SKU id matches. If there is none, a new entry starting at
	 * 0 is appended. With add true the number is increased, for example 2 plus 3 gives 5; with add
	 * false it is replaced by number. The entry is edited in place, and the result may be zero or
	 * negative until fix removes it.
	 */
	public static final void updateEntry(ShopCart cart, int skuId, int number, boolean add) {
		if (cart != null) {
			if (cart.getEntries() == null) {
				cart.setEntries(new ArrayList<ShopCartEntry>());
			}
			ShopCartEntry e = null;
			for (ShopCartEntry ee : cart.getEntries()) {
				if (ee.getSkuId() == skuId) {
					e = ee;
					break;
				}
			}

			if (e == null) {
				e = new ShopCartEntry();
				cart.getEntries().add(e);
			}
			e.setSkuId(skuId);
			e.setNumber(add ? number + e.getNumber() : number);
		}
	}

	private List<ShopCartEntry> entries;

	private List<ShopItem> items;

	/**
	 * Index from SKU id to entry. It is kept out of JSON and rebuilt only by setEntries.
	 */
	@JsonIgnore
	private Map<Integer, ShopCartEntry> skuEntries = new HashMap<Integer, ShopCartEntry>();

	/**
	 * Index from SKU id to the item that owns that SKU, filled by setItems.
	 */
	@JsonIgnore
	private Map<Integer, ShopItem> skuItems = new HashMap<Integer, ShopItem>();

	@JsonIgnore
	private Map<Integer, ShopSku> skus = new HashMap<Integer, ShopSku>();

	private long updateTime;

	private Integer userId;

	public List<ShopCartEntry> getEntries() {
		return entries;
	}

	public List<ShopItem> getItems() {
		return items;
	}

	@JsonIgnore
	public Map<Integer, ShopCartEntry> getSkuEntries() {
		return skuEntries;
	}

	@JsonIgnore
	public Map<Integer, ShopItem> getSkuItems() {
		return skuItems;
	}

	@JsonIgnore
	public Map<Integer, ShopSku> getSkus() {
		return skus;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public Integer getUserId() {
		return userId;
	}

	/**
	 * Replaces the list and rebuilds skuEntries from it. If two entries share a SKU id, the later
	 * one wins. Changes made to the list in place, as updateEntry and deleteEntry do, leave the
	 * index as it was until this runs again.
	 */
	public void setEntries(List<ShopCartEntry> entries) {
		this.entries = entries;
		this.skuEntries.clear();
		if (entries != null) {
			for (ShopCartEntry e : entries) {
				this.skuEntries.put(e.getSkuId(), e);
			}
		}
	}

	/**
	 * Walks every SKU of every non-null item and records both the SKU and its owning item under
	 * the SKU id. Null items, null SKU lists and null SKUs are skipped.
	 */
	public void setItems(List<ShopItem> items) {
		this.items = items;
		if (items != null) {
			for (ShopItem item : items) {
				if (item != null && item.getSkus() != null) {
					for (ShopSku sku : item.getSkus()) {
						if (sku != null) {
							skus.put(sku.getId(), sku);
							skuItems.put(sku.getId(), item);
						}
					}
				}
			}
		}
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public static class ShopCartEntry extends BaseBean {

		private int number;

		private int skuId;

		public int getNumber() {
			return number;
		}

		public int getSkuId() {
			return skuId;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		public void setSkuId(int skuId) {
			this.skuId = skuId;
		}
	}

}
