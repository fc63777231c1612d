/*
 * Shop singleton that sends each shop request through ActionTask and, in the result callback,
 * updates in-memory caches before passing the response to the caller's callback, which may be
 * null. Items, SKUs, orders and order services live in concurrent maps keyed by id or serial id
 * and are overwritten entry by entry. The cart, address list, coupon list and first order page are
 * replaced whole on each successful fetch. Cart edits copy the cached cart, change the copy and
 * send the full entry list, and the cache takes the new entries only after the server accepts
 * them. A startup notification compares coupon ids and refetches coupons when a newer one exists,
 * which rebuilds the new-coupon list.
 */
package com.talrizo.core.business.shop;

import android.content.Context;

import com.talrizo.core.api.PlainAction;
import com.talrizo.core.api.mall.address.AddressAdd;
import com.talrizo.core.api.mall.address.AddressDelete;
import com.talrizo.core.api.mall.address.AddressGet;
import com.talrizo.core.api.mall.address.AddressList;
import com.talrizo.core.api.mall.address.AddressUpdate;
import com.talrizo.core.api.mall.cart.AmountCalculate;
import com.talrizo.core.request.cart.GetCartRequest;
import com.talrizo.core.request.cart.SetCartRequest;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.NotificationCenter.NotificationListener;
import com.talrizo.core.bean.response.BooleanResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StartUpResponseBean;
import com.talrizo.core.bean.response.StringIdResponseBean;
import com.talrizo.core.bean.shop.ShopAddress;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.bean.shop.ShopCoupon;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopOrder;
import com.talrizo.core.bean.shop.ShopOrderEntry;
import com.talrizo.core.bean.shop.ShopService;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.bean.shop.response.ShopActualAmountResponseBean;
import com.talrizo.core.bean.shop.response.ShopAddressListResponseBean;
import com.talrizo.core.bean.shop.response.ShopAddressResponseBean;
import com.talrizo.core.bean.shop.response.ShopCartWithItemListResponseBean;
import com.talrizo.core.bean.shop.response.ShopCouponListResponseBean;
import com.talrizo.core.bean.shop.response.ShopItemListResponseBean;
import com.talrizo.core.bean.shop.response.ShopItemResponseBean;
import com.talrizo.core.bean.shop.response.ShopOrderListResponseBean;
import com.talrizo.core.bean.shop.response.ShopOrderResponseBean;
import com.talrizo.core.bean.shop.response.ShopServiceResponseBean;
import com.talrizo.core.bean.shop.response.ShopSkuResponseBean;
import com.talrizo.core.bean.shop.response.ShopThirdPayResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.request.coupon.ActivateCouponRequest;
import com.talrizo.core.request.coupon.GetAllCouponsRequest;
import com.talrizo.core.request.coupon.MatchCouponRequest;
import com.talrizo.core.request.item.GetItemBySkuIdRequest;
import com.talrizo.core.request.item.GetItemRequest;
import com.talrizo.core.request.item.GetItemsByCategoryRequest;
import com.talrizo.core.request.item.GetSkuRequest;
import com.talrizo.core.request.item.SearchItemRequest;
import com.talrizo.core.request.order.CancelOrderRequest;
import com.talrizo.core.request.order.CreateOrderRequest;
import com.talrizo.core.request.order.CreateOrderWithAddressRequest;
import com.talrizo.core.request.order.GetAllOrdersRequest;
import com.talrizo.core.request.order.GetOrderRequest;
import com.talrizo.core.request.order.PayOrderRequest;
import com.talrizo.core.request.order.SignOrderRequest;
import com.talrizo.core.h.h.entryservice.CancelService;
import com.talrizo.core.h.h.entryservice.ExchangeService;
import com.talrizo.core.h.h.entryservice.GetService;
import com.talrizo.core.h.h.entryservice.RefundService;
import com.talrizo.core.h.h.entryservice.SendBackService;
import com.talrizo.core.h.h.entryservice.SignService;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShopCacheManager extends InitOnceBusiness implements
		NotificationListener {

	/**
	 * Created eagerly when the class loads; every caller shares this instance and therefore the
	 * same caches.
	 */
	private static final ShopCacheManager instance = new ShopCacheManager();

	public static final ShopCacheManager getInstance() {
		return instance;
	}

	/**
	 * Last cart stored by queryCart. It is null before the first fetch, after a successful fetch
	 * that returned no cart, and after release; cart edits fetch first when it is null.
	 */
	ShopCart cart;

	/**
	 * Non-deleted addresses from the last successful queryAllAddress. Null means never loaded,
	 * which the getters treat as an empty list.
	 */
	List<ShopAddress> addresses;

	/**
	 * Supported coupons from the last successful queryAllCoupon, replaced whole on each success
	 * and emptied by release.
	 */
	List<ShopCoupon> coupons;

	/**
	 * Items keyed by item id, filled by cacheItem from item, category, cart and order responses;
	 * this class only adds or overwrites entries here.
	 */
	Map<Integer, ShopItem> itemsById = new ConcurrentHashMap<Integer, ShopItem>();
	Map<Integer, ShopSku> skusById = new ConcurrentHashMap<Integer, ShopSku>();
	/**
	 * Maps each SKU id to the item that owns it, so getCachedItemBySku can resolve the item behind
	 * a cart or order SKU.
	 */
	Map<Integer, ShopItem> itemsBySkuId = new ConcurrentHashMap<Integer, ShopItem>();

	/**
	 * Orders keyed by serial id, filled from every successful order list page and single order
	 * query; release clears it.
	 */
	Map<String, ShopOrder> ordersBySerialId = new ConcurrentHashMap<String, ShopOrder>();
	/**
	 * Services keyed by serial id, taken from cached orders and from queryService.
	 */
	Map<String, ShopService> servicesBySerialId = new ConcurrentHashMap<String, ShopService>();
	/**
	 * First page of the unfiltered order list, meaning page 0 with no statuses. It is the same
	 * list object handed to that query's callback, and queryOrder replaces matching entries in it
	 * in place.
	 */
	List<ShopOrder> orders;
	/**
	 * Coupons the user picked to apply; getCouponPrepareToUse matches against these by id. It is a
	 * plain ArrayList without locking.
	 */
	List<ShopCoupon> preparedCoupons = new ArrayList<ShopCoupon>();

	/**
	 * Coupons that are supported, have ids above the last seen id, and are prepared or usable.
	 * queryAllCoupon rebuilds this list, and its size drives getNewCouponCount and hasNewCoupons.
	 */
	List<ShopCoupon> newCoupons = new ArrayList<ShopCoupon>();
	/**
	 * Highest coupon id seen in the last coupon fetch that carried a list, or the startup
	 * response's id if that is higher. It stays null until such a fetch happens.
	 */
	Integer latestCouponId;

	/**
	 * Indexes each non-null item by id, and each of its non-null SKUs both by id and to the parent
	 * item. A later call overwrites earlier entries with the same id, and null or empty input does
	 * nothing.
	 */
	public final void cacheItem(Collection<ShopItem> items) {
		if (items == null || items.size() <= 0)
			return;
		for (ShopItem item : items) {
			if (item == null)
				continue;
			itemsById.put(item.getId(), item);
			if (item.getSkus() != null && item.getSkus().size() > 0) {
				for (ShopSku sku : item.getSkus()) {
					if (sku == null)
						continue;
					skusById.put(sku.getId(), sku);
					itemsBySkuId.put(sku.getId(), item);
				}
			}
		}
	}

	/**
	 * Varargs form used for single items from item queries and order entries; it wraps the array
	 * and delegates.
	 */
	public final void cacheItem(ShopItem... items) {
		if (items == null || items.length <= 0)
			return;
		cacheItem(Arrays.asList(items));
	}

	/**
	 * Indexes each order by serial id, then caches the items of its entries and its services.
	 * After this, item, SKU and service lookups succeed for anything shown in a cached order.
	 */
	private final void cacheOrder(Collection<ShopOrder> orders) {
		if (orders == null || orders.size() <= 0)
			return;
		for (ShopOrder order : orders) {
			if (order == null)
				continue;
			ordersBySerialId.put(order.getSerialId(), order);
			if (order.getOrderEntries() != null) {
				for (ShopOrderEntry entry : order.getOrderEntries()) {
					if (entry == null)
						continue;
					cacheItem(entry.getItem());
				}
			}
			if (order.getServices() != null) {
				for (ShopService service : order.getServices()) {
					if (service == null)
						continue;
					servicesBySerialId.put(service.getSerialId(), service);
				}
			}
		}
	}

	private final void cacheOrder(ShopOrder... orders) {
		if (orders == null || orders.length <= 0)
			return;
		cacheOrder(Arrays.asList(orders));
	}

	/**
	 * Caches SKUs by id only; unlike cacheItem, it leaves itemsBySkuId unchanged because no parent
	 * item is known.
	 */
	private final void cacheSku(Collection<ShopSku> skus) {
		if (skus == null || skus.size() <= 0)
			return;
		for (ShopSku sku : skus) {
			if (sku == null)
				continue;
			skusById.put(sku.getId(), sku);
		}
	}

	private final void cacheSku(ShopSku... skus) {
		if (skus == null || skus.length <= 0)
			return;
		cacheSku(Arrays.asList(skus));
	}

	/**
	 * Empties the new-coupon list so hasNewCoupons turns false; the last seen id saved in
	 * SimpleCache is not changed here.
	 */
	public void clearNewCoupons() {
		try {
			newCoupons.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * Drops every coupon picked with setCouponPrepareToUse.
	 */
	public void clearPreparedCoupons() {
		preparedCoupons.clear();
	}

	/**
	 * Linear search of the cached list. It returns null when the list was never loaded, when the
	 * id is absent, or when the first address with that id is marked deleted.
	 */
	public synchronized ShopAddress getCachedAddress(int addressId) {
		if (addresses == null)
			return null;
		for (ShopAddress address : addresses) {
			if (address.getId() == addressId) {
				if (ShopAddress.isDelete(address))
					return null;
				else
					return address;
			}
		}
		return null;
	}

	/**
	 * Returns a copy under the lock, so callers may change it without touching the cache; the
	 * result is never null.
	 */
	public synchronized List<ShopAddress> getCachedAllAddress() {
		return this.addresses != null ? new ArrayList<ShopAddress>(
				this.addresses) : new ArrayList<ShopAddress>();
	}

	/**
	 * Returns a copy of the cached coupons, or an empty list when none were fetched.
	 */
	public List<ShopCoupon> getCachedAllCoupon() {
		return this.coupons != null ? new ArrayList<ShopCoupon>(this.coupons)
				: new ArrayList<ShopCoupon>();
	}

	/**
	 * Null until the item has passed through cacheItem.
	 */
	public final ShopItem getCachedItem(int itemId) {
		return itemsById.get(itemId);
	}

	public final ShopItem getCachedItemBySku(int skuId) {
		return itemsBySkuId.get(skuId);
	}

	/**
	 * The lookup uses the order's serial id, which is the key cacheOrder uses.
	 */
	public ShopOrder getCachedOrder(String orderId) {
		return this.ordersBySerialId.get(orderId);
	}

	/**
	 * Keeps supported, prepared coupons from the cached list. When no coupons are cached yet,
	 * iterating null throws, and the catch returns the empty result.
	 */
	public List<ShopCoupon> getCachedPreparedCoupon() {
		ArrayList<ShopCoupon> result = new ArrayList<ShopCoupon>();
		try {
			for (ShopCoupon c : this.coupons) {
				if (ShopCoupon.isSupport(c) && ShopCoupon.isPrepared(c)) {
					result.add(c);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public ShopService getCachedService(String serialId) {
		return this.servicesBySerialId.get(serialId);
	}

	public final ShopSku getCachedSku(int skuId) {
		return skusById.get(skuId);
	}

	/**
	 * Walks the picked coupons in the order they were added and returns the first element of list
	 * whose id matches one of them. For example, picked ids 7 then 3, checked against list ids 3
	 * and 7, return the list's coupon 7. It returns null when nothing matches.
	 */
	public ShopCoupon getCouponPrepareToUse(Collection<ShopCoupon> list) {
		for (ShopCoupon c : preparedCoupons) {
			for (ShopCoupon c2 : list) {
				if (c.getId() == c2.getId())
					return c2;
			}
		}
		return null;
	}

	/**
	 * Returns a copy of the cached first order page, or an empty list when it is not loaded.
	 */
	public synchronized List<ShopOrder> getOrdersFirstPage() {
		return this.orders != null ? new ArrayList<ShopOrder>(this.orders)
				: new ArrayList<ShopOrder>();
	}

	/**
	 * Returns the cached cart itself, not a copy; the cart edit methods copy it before changing
	 * anything.
	 */
	public ShopCart getCart() {
		return this.cart;
	}

	/**
	 * Subscribes to NOTIFICATION_STARTUP so onNotification can compare coupon ids.
	 */
	@Override
	protected void initImpl(Context context) {
		NotificationCenter.getInstance().addListener(this,
				"NOTIFICATION_STARTUP");
	}

	/**
	 * Prefers the first non-deleted address flagged as default, then falls back to the first
	 * non-deleted address. It returns null when the list is unloaded or holds only deleted
	 * addresses.
	 */
	public synchronized ShopAddress getDefaultAddress() {
		if (this.addresses != null) {
			for (ShopAddress address : addresses) {
				if (ShopAddress.isDelete(address))
					continue;
				if (ShopAddress.isDefault(address))
					return address;
			}
			for (ShopAddress address : addresses) {
				if (ShopAddress.isDelete(address))
					continue;
				return address;
			}
		}
		return null;
	}

	public Integer getLatestCouponId() {
		return latestCouponId;
	}

	public int getNewCouponCount() {
		return newCoupons.size();
	}

	public boolean hasNewCoupons() {
		return newCoupons.size() > 0;
	}

	@Override
	public void onNotification(String name, Object obj) {
		if (name.equals("NOTIFICATION_STARTUP")) {
			// The last coupon id the user has seen, saved across launches; it reads as 0 when
			// nothing has been stored.
			int lastId = SimpleCache.getInstance().getInt(
					"KEYSC_I_LAST_SHOP_COUPON_ID", 0);
			StartUpResponseBean start = ContextManager.getInstance()
					.getStartUpResponse();
			int newId = 0;
			if (start != null && start.getLastCouponId() != null)
				newId = start.getLastCouponId();
			// Refetches only when the startup response reports a higher id; for example, saved 40
			// and startup 42 trigger queryAllCoupon. A missing startup id becomes 0 and never
			// exceeds a saved id of 0 or more.
			if (newId > lastId) {
				// Uses the application context and passes no callback, so the result only updates
				// the coupon cache and posts NOTIFICATION_COUPON_NEW.
				queryAllCoupon(AppManager.getInstance().getAppContext(), null);
			}
		}
	}

	/**
	 * Fetches one address and, on success, replaces the cached entry with the same id in place. An
	 * id that is not in the list is not added, and an unloaded list stays null.
	 */
	public void queryAddress(Context context, final int addressId,
			final ResultCallback<ShopAddressResponseBean> callback) {
		ActionTask.execute(new AddressGet(context, addressId),
				ShopAddressResponseBean.class,
				new ResultCallback<ShopAddressResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopAddressResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							if (addresses != null) {
								// The null check is repeated inside the lock because release can
								// set addresses to null between the first check and taking the
								// lock.
								synchronized (ShopCacheManager.this) {
									if (addresses != null) {
										for (int i = 0; i < addresses.size(); i++) {
											if (addresses.get(i).getId() == o
													.getAddress().getId()) {
												addresses.set(i, o.getAddress());
												break;
											}
										}
									}
								}
							}
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * On success, replaces the cached list with the response's non-deleted addresses. The caller's
	 * callback runs after the update, and also on failure.
	 */
	public void queryAllAddress(Context context,
			final ResultCallback<ShopAddressListResponseBean> callback) {
		ActionTask.execute(new AddressList(context),
				ShopAddressListResponseBean.class,
				new ResultCallback<ShopAddressListResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopAddressListResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							// The list is built locally first, so the swap under the lock is a
							// single assignment and readers never see a partly filled list.
							List<ShopAddress> list = new ArrayList<ShopAddress>();
							for (ShopAddress s : o.getAddresses()) {
								if (ShopAddress.isDelete(s))
									continue;
								list.add(s);
							}
							synchronized (ShopCacheManager.this) {
								addresses = list;
							}
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Fetches all coupons, caches the supported ones, and works out which are new against the last
	 * seen id saved in SimpleCache.
	 */
	public void queryAllCoupon(Context context,
			final ResultCallback<ShopCouponListResponseBean> callback) {
		ActionTask.execute(new GetAllCouponsRequest(context),
				ShopCouponListResponseBean.class,
				new ResultCallback<ShopCouponListResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopCouponListResponseBean o) {
						if (ResponseBean.isSuccess(o)) {

							SimpleCache sc = SimpleCache.getInstance();
							// A value of 0 when nothing was saved makes every qualifying coupon
							// count as new.
							int id = sc.getInt(
									"KEYSC_I_LAST_SHOP_COUPON_ID", 0);

							List<ShopCoupon> tempL = new ArrayList<ShopCoupon>();
							int latestId = 0;
							if (o.getCoupons() != null) {
								// Cleared only when the response carries a coupon list, so a
								// success without one keeps the previous new-coupon set.
								newCoupons.clear();
								for (ShopCoupon c : o.getCoupons()) {
									if (ShopCoupon.isSupport(c)) {
										tempL.add(c);
										// A coupon is new when its id is above the saved id and it
										// is prepared or usable. With saved id 40, a usable coupon
										// 41 is new, while coupon 39 is not.
										if (c.getId() > id
												&& (ShopCoupon
														.isPrepared(c) || ShopCoupon
														.isUseable(c))) {
											newCoupons.add(c);
										}
									}
									// The maximum also covers unsupported coupons, so their ids
									// still raise the latest id.
									latestId = Math.max(latestId, c.getId());
								}
								StartUpResponseBean start = ContextManager
										.getInstance().getStartUpResponse();
								if (start != null
										&& start.getLastCouponId() != null) {
									// The startup response's id is included as well; for example,
									// a fetched maximum of 41 and a startup id of 45 give 45.
									latestId = Math.max(latestId,
											start.getLastCouponId());
								}
								latestCouponId = latestId;
								// The seen id is saved only when nothing new was found. Otherwise
								// it stays where it was, and the same coupons count as new again
								// on the next fetch.
								if (newCoupons.size() == 0) {
									SimpleCache.getInstance().putInt(
											"KEYSC_I_LAST_SHOP_COUPON_ID",
											latestId);
									SimpleCache.getInstance().save();
								}
								// Posted after every successful response that carries a coupon
								// list, whether or not anything new was found.
								NotificationCenter
										.getInstance()
										.notify("NOTIFICATION_COUPON_NEW",
												null);
							}
							// Only supported coupons are kept, both in the response passed to the
							// caller and in the cache. A response without a list stores an empty
							// one.
							o.setCoupons(tempL);

							coupons = o.getCoupons();

						}

						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Fetches a page of orders and indexes every successful page by serial id, filtered or not.
	 */
	public void queryAllOrders(Context context,
			final Collection<String> statuses, final int pageIndex,
			final int pageSize,
			final ResultCallback<ShopOrderListResponseBean> callback) {
		ActionTask.execute(new GetAllOrdersRequest(context, statuses,
				pageIndex, pageSize), ShopOrderListResponseBean.class,
				new ResultCallback<ShopOrderListResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopOrderListResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							// Only page 0 of the unfiltered list becomes the cached first page;
							// filtered or later pages never replace it.
							if (pageIndex == 0
									&& (statuses == null || statuses.size() == 0)) {
								synchronized (ShopCacheManager.this) {
									// The cache keeps the response's own list, not a copy, so the
									// caller and the cache see each other's changes to it.
									orders = o.getOrders();
								}
							}
							cacheOrder(o.getOrders());
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Replaces the cached cart with the server's cart and indexes its items.
	 */
	public void queryCart(Context context,
			final ResultCallback<ShopCartWithItemListResponseBean> callback) {
		ActionTask.execute(new GetCartRequest(context),
				ShopCartWithItemListResponseBean.class,
				new ResultCallback<ShopCartWithItemListResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopCartWithItemListResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							// ShopCart.fix runs on the response before it is cached, so the cache
							// and the caller both get the fixed cart.
							ShopCart.fix(o.getCartWithItemList());
							cart = o.getCartWithItemList();
							// A success without a cart sets the cache to null, which makes the
							// next cart edit fetch again.
							if (cart != null)
								cacheItem(cart.getItems());
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Caches the returned item and its SKUs before the caller sees the response.
	 */
	public void queryItem(Context context, final int itemId,
			final ResultCallback<ShopItemResponseBean> callback) {
		ActionTask.execute(new GetItemRequest(context, itemId),
				ShopItemResponseBean.class,
				new ResultCallback<ShopItemResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopItemResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							if (o.getItem() != null)
								cacheItem(o.getItem());
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Uses the same caching as queryItem, after which itemsBySkuId maps this SKU to its item.
	 */
	public void queryItemBySkuId(Context context, int skuId,
			final ResultCallback<ShopItemResponseBean> callback) {
		ActionTask.execute(new GetItemBySkuIdRequest(context, skuId),
				ShopItemResponseBean.class,
				new ResultCallback<ShopItemResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopItemResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							if (o.getItem() != null)
								cacheItem(o.getItem());
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Caches every returned item; the response itself goes to the caller unchanged.
	 */
	public void queryItemsByCategory(Context context, int categoryId,
			final ResultCallback<ShopItemListResponseBean> callback) {
		ActionTask.execute(new GetItemsByCategoryRequest(context, categoryId),
				ShopItemListResponseBean.class,
				new ResultCallback<ShopItemListResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopItemListResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							if (o.getItems() != null)
								cacheItem(o.getItems());
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Asks the server which coupons fit the given cart entries, then keeps only supported and
	 * usable ones in the response. Nothing is cached, and a success without a list becomes an
	 * empty list.
	 */
	public void queryMatchedCoupon(
			Context context,
			List<ShopCart.ShopCartEntry> entries,
			Integer couponId,
			final ResultCallback<ShopCouponListResponseBean> callback) {
		ActionTask.execute(new MatchCouponRequest(context, entries, couponId),
				ShopCouponListResponseBean.class,
				new ResultCallback<ShopCouponListResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopCouponListResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							List<ShopCoupon> tempL = new ArrayList<ShopCoupon>();
							if (o.getCoupons() != null) {
								for (ShopCoupon c : o.getCoupons()) {
									if (ShopCoupon.isSupport(c)
											&& ShopCoupon.isUseable(c)) {
										tempL.add(c);
									}
								}
							}
							o.setCoupons(tempL);
						}

						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Fetches one order. On success, it overwrites every entry with the same serial id in the
	 * cached first page and indexes the order by serial id. This is also the query behind
	 * requestCheckOrderPayStatus and PollTask.
	 */
	public void queryOrder(Context context, final String serialId,
			final ResultCallback<ShopOrderResponseBean> callback) {
		ActionTask.execute(new GetOrderRequest(context, serialId),
				ShopOrderResponseBean.class,
				new ResultCallback<ShopOrderResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopOrderResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							if (o.getOrder() != null) {
								// Any exception while scanning the page, such as an entry there
								// with no serial id, is swallowed so the order is still cached
								// below.
								try {
									if (orders != null) {
										for (int i = 0; i < orders.size(); i++) {
											if (orders.get(i).getSerialId()
													.equals(o.getOrder()
															.getSerialId())) {
												orders.set(i, o.getOrder());
											}
										}
									}
								} catch (Exception e) {
								}
								// Also indexes the order's items and services through cacheOrder.
								cacheOrder(o.getOrder());
							}
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Indexes the returned service by serial id. The services list inside a cached order keeps its
	 * older copy.
	 */
	public void queryService(Context context, final String serialId,
			final ResultCallback<ShopServiceResponseBean> callback) {
		ActionTask.execute(new GetService(context, serialId),
				ShopServiceResponseBean.class,
				new ResultCallback<ShopServiceResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopServiceResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							if (o.getService() != null) {
								if (o.getService() != null) {
									servicesBySerialId.put(o.getService()
											.getSerialId(), o.getService());
								}
							}
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Caches only the SKU; the item-by-SKU map is left as it was.
	 */
	public void querySku(Context context, int skuId,
			final ResultCallback<ShopSkuResponseBean> callback) {
		ActionTask.execute(new GetSkuRequest(context, skuId),
				ShopSkuResponseBean.class,
				new ResultCallback<ShopSkuResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopSkuResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							cacheSku(o.getSku());
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * On success, marks the passed coupon object itself as Created, so any list holding that
	 * object shows the change without a refetch. The coupon must not be null, because its id is
	 * read before sending.
	 */
	public void requestActiveCoupon(Context context, final ShopCoupon coupon,
			final ResultCallback<ResponseBean> callback) {
		ActionTask.execute(new ActivateCouponRequest(context, coupon.getId()),
				ResponseBean.class, new ResultCallback<ResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							coupon.setStatus("Created");
						}

						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Adds an address, then reloads the address list before answering the caller.
	 */
	public void requestAddAddress(final Context context,
			final ShopAddress address,
			final ResultCallback<ResponseBean> callback) {
		// When a cart is cached and has no entries, the new address is flagged as default before
		// sending. With no cart cached, the flag stays as the caller set it.
		if (cart != null
				&& (cart.getEntries() == null || cart.getEntries().size() == 0))
			address.setIsDefault(1);
		ActionTask.execute(new AddressAdd(context, address),
				ResponseBean.class, new ResultCallback<ResponseBean>() {

					@Override
					public void actionFinished(final ActionRequest r,
							final ActionResponse a, final ResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							// On success, the whole list is reloaded instead of inserting locally.
							// The caller then gets the add response, not the list response, and
							// only after the reload ends, whether or not the reload succeeded.
							queryAllAddress(
									context,
									new ResultCallback<ShopAddressListResponseBean>() {

										@Override
										public void actionFinished(
												ActionRequest r2,
												ActionResponse a2,
												ShopAddressListResponseBean o2) {
											if (callback != null) {
												callback.actionFinished(r, a, o);
											}
										}
									});
						} else {
							if (callback != null) {
								callback.actionFinished(r, a, o);
							}
						}
					}
				});
	}

	/**
	 * Adds number units of a SKU to the cart by sending the edited full entry list.
	 */
	public void requestAddShopCartEntry(final Context context,
			final int skuId, final int number,
			final ResultCallback<ResponseBean> callback) {

		// Holds the edit so it can run at once when a cart is cached, or after a successful
		// queryCart when none is.
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				ShopCart cart = getCart();
				if (cart == null) {
					// A fresh cart is used when queryCart succeeded but returned no cart.
					cart = new ShopCart();
				} else {
					// The edit works on a JSON copy, so the cached cart's entries only change once
					// requestSetShopCart succeeds.
					cart = JsonUtil.copyBean(cart, ShopCart.class);
				}
				ShopCart.updateEntry(cart, skuId, number, true);
				requestSetShopCart(context, cart.getEntries(),
						new ResultCallback<ResponseBean>() {

							@Override
							public void actionFinished(ActionRequest r,
									ActionResponse a, ResponseBean o) {
								if (callback != null) {
									callback.actionFinished(r, a, o);
								}
							}
						});
			}
		};
		// If fetching the missing cart fails, the caller gets the cart response and no edit is
		// sent.
		if (getCart() == null) {
			queryCart(context,
					new ResultCallback<ShopCartWithItemListResponseBean>() {

						@Override
						public void actionFinished(ActionRequest request,
								ActionResponse response,
								ShopCartWithItemListResponseBean object) {
							if (ResponseBean.isSuccess(object)) {
								runnable.run();
							} else {
								if (callback != null) {
									callback.actionFinished(request, response,
											object);
								}
							}
						}
					});
		} else {
			runnable.run();
		}
	}

	/**
	 * Nothing is cached; the price response goes to the caller as received.
	 */
	public void requestCalcuatePrice(Context context,
			Collection<ShopCart.ShopCartEntry> entries, Integer couponId,
			String orderType, String orderSerialId,
			final ResultCallback<ShopActualAmountResponseBean> callback) {
		ActionTask.execute(new AmountCalculate(context, entries, couponId,
				orderType, orderSerialId),
				ShopActualAmountResponseBean.class,
				new ResultCallback<ShopActualAmountResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopActualAmountResponseBean o) {
						ResponseBean.isSuccess(o);
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Only forwards the result; the cached order keeps its old status until it is queried again.
	 */
	public void requestCancelOrder(Context context, final String serialId,
			final ResultCallback<BooleanResponseBean> callback) {
		ActionTask.execute(new CancelOrderRequest(context, serialId),
				BooleanResponseBean.class,
				new ResultCallback<BooleanResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, BooleanResponseBean o) {
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Only forwards the result; the cached service is not updated.
	 */
	public void requestCancelService(Context context, String serialId,
			final ResultCallback<ResponseBean> callback) {
		ActionTask.execute(new CancelService(context, serialId),
				ResponseBean.class, new ResultCallback<ResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ResponseBean o) {
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Queries the order once and lets OrderPayStatusPoller decide what happens next. A still
	 * unpaid status triggers one more query three seconds later on the main thread, and the caller
	 * gets whichever result ends the check.
	 */
	public void requestCheckOrderPayStatus(Context context,
			final String orderSerialId,
			final ResultCallback<ShopOrderResponseBean> callback) {

		queryOrder(context, orderSerialId, new OrderPayStatusPoller(this, context, orderSerialId, callback));

	}

	/**
	 * Orders one unit of a single SKU, with the given address id.
	 */
	public void requestCreateOrder(final Context context, int skuId,
			String addressId,
			final ResultCallback<StringIdResponseBean> callback) {
		ShopCart.ShopCartEntry entry = new ShopCart.ShopCartEntry();
		entry.setSkuId(skuId);
		entry.setNumber(1);
		ActionTask.execute(new CreateOrderWithAddressRequest(context, Arrays
				.asList(entry), true, addressId), StringIdResponseBean.class,
				new ResultCallback<StringIdResponseBean>() {

					@Override
					public void actionFinished(final ActionRequest r,
							final ActionResponse a,
							final StringIdResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							// On success, the cart is refetched so the cache matches the server
							// after ordering. The caller then gets the create response, only after
							// that refetch ends, whatever its outcome.
							queryCart(context,
									new ResultCallback<ShopCartWithItemListResponseBean>() {

										@Override
										public void actionFinished(
												ActionRequest r2,
												ActionResponse a2,
												ShopCartWithItemListResponseBean o2) {
											if (callback != null) {
												callback.actionFinished(r, a, o);
											}
										}
									});
						} else {
							if (callback != null) {
								callback.actionFinished(r, a, o);
							}
						}
					}
				});

	}

	/**
	 * Follows the same flow for an order built from several entries, with coupon, address, pay way
	 * and remark.
	 */
	public void requestCreateOrder(final Context context,
			List<ShopCart.ShopCartEntry> entries, Integer couponId,
			Integer addressId, String payWay, String remark,
			final ResultCallback<StringIdResponseBean> callback) {
		ActionTask.execute(new CreateOrderRequest(context, entries, couponId,
				addressId, payWay, remark), StringIdResponseBean.class,
				new ResultCallback<StringIdResponseBean>() {

					@Override
					public void actionFinished(final ActionRequest r,
							final ActionResponse a,
							final StringIdResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							queryCart(context,
									new ResultCallback<ShopCartWithItemListResponseBean>() {

										@Override
										public void actionFinished(
												ActionRequest r2,
												ActionResponse a2,
												ShopCartWithItemListResponseBean o2) {
											if (callback != null) {
												callback.actionFinished(r, a, o);
											}
										}
									});
						} else {
							if (callback != null) {
								callback.actionFinished(r, a, o);
							}
						}
					}
				});
	}

	/**
	 * On success, removes every cached address with that id.
	 */
	public void requestDeleteAddress(final Context context,
			final int addressId, final ResultCallback<ResponseBean> callback) {
		ActionTask.execute(new AddressDelete(context, addressId),
				ResponseBean.class, new ResultCallback<ResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							synchronized (ShopCacheManager.this) {
								if (addresses != null) {
									// Walking backwards keeps indexes still to be visited valid
									// after a removal, so duplicates with the same id are all
									// removed.
									for (int i = addresses.size() - 1; i >= 0; i--) {
										if (addresses.get(i).getId() == addressId) {
											addresses.remove(i);
										}
									}
								}
							}
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Follows the same fetch-if-missing and copy-then-send flow as requestAddShopCartEntry,
	 * removing entries instead.
	 */
	public void requestDeleteShopCartEntry(final Context context,
			final Collection<Integer> skuIds,
			final ResultCallback<ResponseBean> callback) {

		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				ShopCart cart = getCart();
				if (cart == null) {
					cart = new ShopCart();
				} else {
					cart = JsonUtil.copyBean(cart, ShopCart.class);
				}
				// Failures while deleting are swallowed, so the remaining entries are still sent;
				// a null skuIds sends the cart unchanged.
				try {
					if (skuIds != null) {
						for (Integer id : skuIds) {
							ShopCart.deleteEntry(cart, id);
						}
					}
				} catch (Exception e) {
				}
				requestSetShopCart(context, cart.getEntries(),
						new ResultCallback<ResponseBean>() {

							@Override
							public void actionFinished(ActionRequest r,
									ActionResponse a, ResponseBean o) {
								if (callback != null) {
									callback.actionFinished(r, a, o);
								}
							}
						});
			}
		};
		if (getCart() == null) {
			queryCart(context,
					new ResultCallback<ShopCartWithItemListResponseBean>() {

						@Override
						public void actionFinished(ActionRequest request,
								ActionResponse response,
								ShopCartWithItemListResponseBean object) {
							if (ResponseBean.isSuccess(object)) {
								runnable.run();
							} else {
								if (callback != null) {
									callback.actionFinished(request, response,
											object);
								}
							}
						}
					});
		} else {
			runnable.run();
		}
	}

	/**
	 * Uploads the images on a background queue and only then sends the exchange request from that
	 * thread.
	 */
	public void requestExchange(final Context context, final String serialId,
			final long entryId, final int number, final String reason,
			final String description, final List<String> images,
			final ResultCallback<StringIdResponseBean> callback) {

		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {

			@Override
			public void run() {
				// If the upload reports failure, no request is sent; the caller gets a null
				// request and result with a PlainAction response.
				if (!PhotoUtil.uploadPhotos(context, images)) {
					if (callback != null) {
						callback.actionFinished(null, new PlainAction(), null);
					}
					return;
				}
				ActionTask.execute(new ExchangeService(context, serialId,
						entryId, number, reason, description, images),
						StringIdResponseBean.class,
						new ResultCallback<StringIdResponseBean>() {

							@Override
							public void actionFinished(ActionRequest r,
									ActionResponse a, StringIdResponseBean o) {
								if (callback != null) {
									callback.actionFinished(r, a, o);
								}
							}
						});
			}
		});

	}

	/**
	 * Only forwards the pay response. The caches are not changed, so the order's status is
	 * refreshed only by a later queryOrder or requestCheckOrderPayStatus.
	 */
	public void requestPayOrder(Context context, String serialId,
			String payWay,
			final ResultCallback<ShopThirdPayResponseBean> callback) {
		ActionTask.execute(new PayOrderRequest(context, serialId, payWay),
				ShopThirdPayResponseBean.class,
				new ResultCallback<ShopThirdPayResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopThirdPayResponseBean o) {
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Follows the same upload-then-request flow as requestExchange, with the actual price added.
	 */
	public void requestRefund(final Context context, final String serialId,
			final long entryId, final BigDecimal actualPrice,
			final int number, final String reason, final String description,
			final List<String> images,
			final ResultCallback<StringIdResponseBean> callback) {

		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {

			@Override
			public void run() {
				if (!PhotoUtil.uploadPhotos(context, images)) {
					if (callback != null) {
						callback.actionFinished(null, new PlainAction(), null);
					}
					return;
				}

				ActionTask.execute(new RefundService(context, serialId,
						entryId, actualPrice, number, reason, description,
						images), StringIdResponseBean.class,
						new ResultCallback<StringIdResponseBean>() {

							@Override
							public void actionFinished(ActionRequest r,
									ActionResponse a, StringIdResponseBean o) {
								if (callback != null) {
									callback.actionFinished(r, a, o);
								}
							}
						});
			}
		});
	}

	/**
	 * Sends the return shipment and refund account details in one request; nothing is cached.
	 */
	public void requestSentback(Context context, String serialId,
			String trackingNumber, String trackingCompany,
			String refundPayWay, String bankAccount,
			String bankName, String bankBranch,
			String bankAccountName, String bankPrivateType,
			final ResultCallback<ResponseBean> callback) {
		ActionTask.execute(
				new SendBackService(context, serialId, trackingNumber, trackingCompany, refundPayWay, bankAccount, bankName, bankBranch, bankAccountName, bankPrivateType),
				ResponseBean.class, new ResultCallback<ResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ResponseBean o) {
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Only forwards the result; cached services and orders are not updated.
	 */
	public void requestServiceSign(Context context, String serialId,
			final ResultCallback<ResponseBean> callback) {
		ActionTask.execute(new SignService(context, serialId),
				ResponseBean.class, new ResultCallback<ResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ResponseBean o) {
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Sends the given entry list as the cart. Both cart edit methods end here.
	 */
	public void requestSetShopCart(final Context context,
			final List<ShopCart.ShopCartEntry> entries,
			final ResultCallback<ResponseBean> callback) {
		ActionTask.execute(new SetCartRequest(context, entries),
				ResponseBean.class, new ResultCallback<ResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							ShopCart cart = getCart();
							if (cart != null) {
								// The cached cart takes the same list object that was sent. With
								// no cart cached, as when an edit started from a new ShopCart,
								// nothing is stored, and getCart stays null.
								cart.setEntries(entries);
							}
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Only forwards the result; the cached order is not updated.
	 */
	public void requestSignOrder(Context context, String serialId,
			final ResultCallback<BooleanResponseBean> callback) {
		ActionTask.execute(new SignOrderRequest(context, serialId),
				BooleanResponseBean.class,
				new ResultCallback<BooleanResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, BooleanResponseBean o) {
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * On success, stores the caller's address object in place of the cached entry with the same
	 * id. An id not in the list is not added.
	 */
	public void requestUpdateAddress(Context context, final ShopAddress address,
			final ResultCallback<ResponseBean> callback) {
		ActionTask.execute(new AddressUpdate(context, address),
				ResponseBean.class, new ResultCallback<ResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ResponseBean o) {
						if (ResponseBean.isSuccess(o)) {
							if (addresses != null) {
								synchronized (ShopCacheManager.this) {
									if (addresses != null) {
										for (int i = 0; i < addresses.size(); i++) {
											if (addresses.get(i).getId() == address
													.getId()) {
												addresses.set(i, address);
												break;
											}
										}
										// When the updated address is the default, every other
										// cached address loses its default flag, so only this one
										// stays default in the cache.
										if (ShopAddress.isDefault(address)) {
											for (int i = 0; i < addresses
													.size(); i++) {
												ShopAddress add = addresses
														.get(i);
												if (add.getId() != address
														.getId())
													add.setIsDefault(0);
											}
										}
									}
								}
							}
						}
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Unlike the other item queries, this one does not cache its results.
	 */
	public void searchItems(Context context, String keyword, int page,
			int pageSize,
			final ResultCallback<ShopItemListResponseBean> callback) {
		ActionTask.execute(new SearchItemRequest(context, keyword, page,
				pageSize), ShopItemListResponseBean.class,
				new ResultCallback<ShopItemListResponseBean>() {

					@Override
					public void actionFinished(ActionRequest r,
							ActionResponse a, ShopItemListResponseBean o) {
						if (callback != null) {
							callback.actionFinished(r, a, o);
						}
					}
				});
	}

	/**
	 * Duplicates are not filtered, so a coupon added twice is kept twice.
	 */
	public void setCouponPrepareToUse(ShopCoupon c) {
		preparedCoupons.add(c);
	}

	/**
	 * Drops the cart and addresses, and empties the coupon list, the order map and the first order
	 * page. The item, SKU and service maps, the new and picked coupon lists and latestCouponId are
	 * left as they are. Emptying orders also empties the list that was handed to the order-list
	 * callback, and any exception here is swallowed.
	 */
	@Override
	public void release() {
		super.release();
		try {
			cart = null;
			addresses = null;
			if (coupons != null)
				coupons.clear();
			this.ordersBySerialId.clear();
			if (orders != null)
				orders.clear();
		} catch (Exception e) {
		}
	}
}
