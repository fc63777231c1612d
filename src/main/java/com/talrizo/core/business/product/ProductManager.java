/*
 * Caches shop products fetched over the network and serves them from memory. Each query method
 * runs an action through ActionTask; on success a private cache method updates the maps under this
 * instance's lock, and then the caller's callback always gets the raw result. productsById is the
 * shared store: vipIds and vipTVIds are ordered id lists resolved through it, while
 * programProducts, jftvProducts and subMonthProduct hold product beans directly. The list getters
 * build new lists under the same lock, so callers never iterate the live collections.
 */
package com.talrizo.core.business.product;

import android.content.Context;

import com.talrizo.core.product.ProductsByCategoryAction;
import com.talrizo.core.product.ProductsByIdsAction;
import com.talrizo.core.product.ProductsByProgramIdsAction;
import com.talrizo.core.bean.ProductBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.response.ProductsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProductManager extends InitOnceBusiness {

	/**
	 * Replaces the whole program map. Products sharing a programId overwrite each other, last one
	 * wins. products must not be null.
	 */
	public void cacheProgramsProduct(List<ProductBean> products) {
		// Clearing and refilling under one lock means synchronized readers never see the map empty
		// halfway through a refresh.
		synchronized (this) {
			this.programProducts.clear();
			for (ProductBean p : products) {
				// Every product here needs a non-null programId, since ConcurrentHashMap rejects
				// null keys with a NullPointerException; unlike cacheProducts there is no null or
				// zero filter.
				this.programProducts.put(p.getProgramId(), p);
			}
		}
	}

	/**
	 * Replaces the map, keyed by tpId rather than product id.
	 */
	private void cacheProduct4Jftv(List<ProductBean> products) {
		// Products cached here go only into jftvProducts, not productsById, so
		// getCachedProgramProduct(long) cannot find them.
		synchronized (this) {
			this.jftvProducts.clear();
			for (ProductBean p : products) {
				this.jftvProducts.put(p.getTpId(), p);
			}
		}
	}

	/**
	 * Merges without clearing.
	 */
	private void cacheProducts(List<ProductBean> products) {
		synchronized (this) {
			for (ProductBean p : products) {
				// An existing entry with the same id is replaced and all other entries stay, so
				// repeated id queries accumulate.
				productsById.put(p.getId(), p);

				// The null check must come first: comparing the Integer to 0 unboxes it.
				if (p.getProgramId() != null && p.getProgramId() != 0) {
					// A programId of 0 counts as no program: a product with programId 0 is stored
					// only by id.
					this.programProducts.put(p.getProgramId(), p);
				}
			}
		}
	}

	/**
	 * Shared by queryVipProducts and queryVipProductsOsyg.
	 */
	private void cacheVipProduct(List<ProductBean> products) {
		synchronized (this) {
			// The id list is replaced but productsById keeps older entries, so the getter resolves
			// ids through it.
			this.vipIds.clear();
			for (ProductBean p : products) {
				productsById.put(p.getId(), p);
				// vipIds is a plain list in response order, so an id that appears twice in the
				// response appears twice in the getter's result.
				this.vipIds.add(p.getId());
			}
		}
	}

	private void cacheVipTVProduct(List<ProductBean> products) {
		synchronized (this) {
			// Sorts the caller's list in place, highest price first. Prices 30, 68, 12 give 68,
			// 30, 12; vipTVIds keeps that order.
			Collections.sort(products, new Comparator<ProductBean>() {
				@Override
				public int compare(ProductBean lhs, ProductBean rhs) {
					// Equal prices return 0, and Collections.sort is stable, so tied products keep
					// their response order.
					return lhs.getPrice().doubleValue() > rhs.getPrice().doubleValue() ? -1
							: (lhs.getPrice().doubleValue() < rhs.getPrice().doubleValue() ? 1 : 0);
				}
			});
			this.vipTVIds.clear();
			for (ProductBean p : products) {
				productsById.put(p.getId(), p);
				this.vipTVIds.add(p.getId());
			}
		}
	}

	/**
	 * Created eagerly when the class loads; all callers share this one cache.
	 */
	private static final ProductManager instance = new ProductManager();

	public static ProductManager getInstance() {
		return instance;
	}

	/**
	 * Orders by added months descending, then added days descending, then price descending. A
	 * 12-month product comes before a 3-month one whatever the price; equal durations put 68
	 * before 30.
	 */
	public static final void sortProducts(List<ProductBean> products) {
		// A null or empty list is left as it is.
		if (products != null && products.size() > 0) {
			Collections.sort(products, new Comparator<ProductBean>() {
				@Override
				public int compare(ProductBean lhs, ProductBean rhs) {
					if (lhs.getAddMemberTimeMonth() != rhs.getAddMemberTimeMonth()) {
						return lhs.getAddMemberTimeMonth() > rhs.getAddMemberTimeMonth() ? -1
								: 1;
					}

					if (lhs.getAddMemberTimeDay() != rhs.getAddMemberTimeDay()) {
						return lhs.getAddMemberTimeDay() > rhs.getAddMemberTimeDay() ? -1
								: 1;
					}

					return rhs.getPrice().compareTo(lhs.getPrice());
				}
			});
		}
	}

	/**
	 * Written both by cacheProgramsProduct, which replaces it, and by cacheProducts, which merges,
	 * so a program category refresh drops entries merged earlier from id queries.
	 */
	Map<Integer, ProductBean> programProducts = new ConcurrentHashMap<Integer, ProductBean>();

	Map<Integer, ProductBean> jftvProducts = new ConcurrentHashMap<Integer, ProductBean>();

	/**
	 * Nothing shown here removes entries, so ids dropped from vipIds or vipTVIds still resolve
	 * until the process ends.
	 */
	Map<Long, ProductBean> productsById = new ConcurrentHashMap<Long, ProductBean>();

	/**
	 * Set only by querySubMonthProductsByIds; stays null until one succeeds with at least one
	 * non-null product.
	 */
	ProductBean subMonthProduct = null;

	/**
	 * Plain lists, not concurrent ones: every read and write must hold this instance's lock, as
	 * the cache methods and getters do.
	 */
	List<Long> vipIds = new ArrayList<Long>();

	List<Long> vipTVIds = new ArrayList<Long>();

	boolean initialized = false;

	@Override
	protected boolean isInitialized() {
		return initialized;
	}

	/**
	 * Not synchronized; it relies on ConcurrentHashMap for reads. The null check matters because
	 * ConcurrentHashMap.get throws on a null key.
	 */
	public ProductBean getCachedProduct4Jftv(Integer tpId) {
		if (tpId != null) {
			return jftvProducts.get(tpId);
		} else {
			return null;
		}
	}

	/**
	 * Looks up by program id. The long overload further down looks up by product id, so an int
	 * argument selects this one.
	 */
	public synchronized ProductBean getCachedProgramProduct(int programId) {
		return this.programProducts.get(programId);
	}

	public synchronized List<ProductBean> getCachedVipProducts() {
		List<ProductBean> products = new ArrayList<ProductBean>();
		// Ids whose product is missing from productsById are skipped, so the result can be shorter
		// than vipIds.
		for (Long id : vipIds) {
			ProductBean p = productsById.get(id);
			if (p != null) {
				products.add(p);
			}
		}
		return products;
	}

	public synchronized List<ProductBean> getCachedVipTVProducts() {
		List<ProductBean> products = new ArrayList<ProductBean>();
		for (Long id : vipTVIds) {
			ProductBean p = productsById.get(id);
			if (p != null) {
				products.add(p);
			}
		}
		return products;
	}

	public List<ProductBean> getProgramProducts(Collection<Integer> programIds) {
		List<ProductBean> ps = new ArrayList<ProductBean>();
		synchronized (this) {
			// Each Integer is unboxed, so a null element throws NullPointerException; programIds
			// itself must not be null. Programs with no cached product are left out.
			for (int programId : programIds) {
				ProductBean p = this.programProducts.get(programId);
				if (p != null) {
					ps.add(p);
				}
			}
		}
		return ps;
	}

	/**
	 * Only marks the business initialized; no products are loaded here, so every cache stays empty
	 * until a query succeeds.
	 */
	@Override
	protected void initImpl(Context context) {
		initialized = true;
	}

	public void queryProducts4Jftv(Context context, long categoryId,
			final ResultCallback<ProductsResponseBean> callback) {
		ActionTask.execute(new ProductsByCategoryAction(context, categoryId), ProductsResponseBean.class,
				new ResultCallback<ProductsResponseBean>() {

					@Override
					public void actionFinished(ActionRequest actionRequest, ActionResponse response, ProductsResponseBean bean) {
						if (ResponseBean.isSuccess(bean)) {
							// Products are keyed by tpId, so getCachedProduct4Jftv must be called
							// with a tpId, not a product id.
							ProductManager.this.cacheProduct4Jftv(bean.getProducts());
						}
						// Every query passes the result on, success or not. On success the cache
						// is updated first, so the callback can read it.
						if (callback != null) {
							callback.actionFinished(actionRequest, response, bean);
						}
					}
				});
	}

	public void queryProductsByIds(final Context context, final Collection<Long> productIds,
			final ResultCallback<ProductsResponseBean> callback) {
		ActionTask.execute(new ProductsByIdsAction(context, productIds), ProductsResponseBean.class,
				new ResultCallback<ProductsResponseBean>() {

					@Override
					public void actionFinished(ActionRequest actionRequest, ActionResponse response, ProductsResponseBean bean) {
						if (ResponseBean.isSuccess(bean)) {
							// Merges, so products from earlier id queries remain cached alongside
							// these.
							ProductManager.this.cacheProducts(bean.getProducts());
						}

						if (callback != null) {
							callback.actionFinished(actionRequest, response, bean);
						}
					}
				});

	}

	public void queryProgramProducts(final Context context,
			final ResultCallback<ProductsResponseBean> callback) {
		// The program category result replaces programProducts wholesale, unlike
		// queryProgramProductsByProgramIds, which merges.
		ActionTask.execute(new ProductsByCategoryAction(context, ProductBean.CATEGORY_ID_PROGRAM),
				ProductsResponseBean.class,
				new ResultCallback<ProductsResponseBean>() {

					@Override
					public void actionFinished(ActionRequest actionRequest, ActionResponse response, ProductsResponseBean bean) {
						if (ResponseBean.isSuccess(bean)) {
							ProductManager.this.cacheProgramsProduct(bean.getProducts());
						}
						if (callback != null) {
							callback.actionFinished(actionRequest, response, bean);
						}
					}
				});
	}

	public void queryProgramProductsByProgramIds(final Context context, final Collection<Integer> programIds,
			final ResultCallback<ProductsResponseBean> callback) {
		ActionTask.execute(new ProductsByProgramIdsAction(context, programIds), ProductsResponseBean.class,
				new ResultCallback<ProductsResponseBean>() {

					@Override
					public void actionFinished(ActionRequest actionRequest, ActionResponse response, ProductsResponseBean bean) {
						if (ResponseBean.isSuccess(bean)) {
							ProductManager.this.cacheProducts(bean.getProducts());
						}

						if (callback != null) {
							callback.actionFinished(actionRequest, response, bean);
						}
					}
				});
	}

	public void querySubMonthProductsByIds(final Context context, final Collection<Long> productIds,
			final ResultCallback<ProductsResponseBean> callback) {
		ActionTask.execute(new ProductsByIdsAction(context, productIds), ProductsResponseBean.class,
				new ResultCallback<ProductsResponseBean>() {

					@Override
					public void actionFinished(ActionRequest actionRequest, ActionResponse response, ProductsResponseBean bean) {
						// Only the first returned product is kept.
						if (ResponseBean.isSuccess(bean)) {
							// A failed call or an empty product list leaves any earlier
							// subMonthProduct in place.
							if (bean.getProducts() != null && bean.getProducts().size() > 0) {
								ProductBean product = bean.getProducts().get(0);
								if (product != null) {
									// The bean is changed before the callback, so the caller sees
									// limit type 99 too.
									product.setLimitType(ProductBean.LIMIT_TYPE_SUB_MONTH);
									ProductManager.this.subMonthProduct = product;
								}
							}
						}

						if (callback != null) {
							callback.actionFinished(actionRequest, response, bean);
						}
					}
				});
	}

	public void queryVipProducts(Context context,
			final ResultCallback<ProductsResponseBean> callback) {
		// The member category result replaces vipIds; productsById only gains entries.
		ActionTask.execute(new ProductsByCategoryAction(context, ProductBean.CATEGORY_ID_MEMBER),
				ProductsResponseBean.class,
				new ResultCallback<ProductsResponseBean>() {

					@Override
					public void actionFinished(ActionRequest actionRequest, ActionResponse response, ProductsResponseBean bean) {
						if (ResponseBean.isSuccess(bean)) {
							ProductManager.this.cacheVipProduct(bean.getProducts());
						}
						if (callback != null) {
							callback.actionFinished(actionRequest, response, bean);
						}
					}
				});
	}

	public void queryVipProductsOsyg(Context context,
			final ResultCallback<ProductsResponseBean> callback) {
		// Replaces vipIds just as queryVipProducts does; whichever finishes last decides the list.
		ActionTask.execute(new ProductsByIdsAction(context, Arrays.asList(11L, 12L, 13L)),
				ProductsResponseBean.class,
				new ResultCallback<ProductsResponseBean>() {

					@Override
					public void actionFinished(ActionRequest actionRequest, ActionResponse response, ProductsResponseBean bean) {
						if (ResponseBean.isSuccess(bean)) {
							// Runs the same replacement as queryVipProducts, so the two calls
							// cannot be combined into one list.
							ProductManager.this.cacheVipProduct(bean.getProducts());
						}
						if (callback != null) {
							callback.actionFinished(actionRequest, response, bean);
						}
					}
				});
	}

	public void queryVipTVProducts(Context context, long tpCategoryId,
			final ResultCallback<ProductsResponseBean> callback) {
		ActionTask.execute(new ProductsByCategoryAction(context, tpCategoryId),
				ProductsResponseBean.class,
				new ResultCallback<ProductsResponseBean>() {

					@Override
					public void actionFinished(ActionRequest actionRequest, ActionResponse response, ProductsResponseBean bean) {
						if (ResponseBean.isSuccess(bean)) {
							// The sort inside cacheVipTVProduct reorders bean.getProducts() in
							// place, so the callback below receives the list already sorted by
							// price.
							ProductManager.this.cacheVipTVProduct(bean.getProducts());
						}
						if (callback != null) {
							callback.actionFinished(actionRequest, response, bean);
						}
					}
				});
	}

	public void refreshAllProgramProducts(Context context, final ResultCallback<ProductsResponseBean> callback) {
		// Only visible programs that are not free are queried. With none, the request is still
		// sent with an empty collection.
		List<ProgramBean> allPrograms = ProgramManager.getInstance().getAllProgramsVisible();
		// Program ids come from ProgramManager's visible programs at call time; programs loaded
		// later are not covered until this runs again.
		Collection<Integer> programIds = new ArrayList<Integer>();
		if (allPrograms != null)
			for (ProgramBean pb : allPrograms) {
				if (!ProgramBean.isFree(pb)) {
					// Free programs have no product to buy, so they are not requested.
					programIds.add(pb.getId());
				}
			}
		queryProgramProductsByProgramIds(context, programIds, callback);
	}

	/**
	 * Looks up by product id; an int argument resolves to the program id overload above.
	 */
	public ProductBean getCachedProgramProduct(long productId) {
		// Not synchronized; it relies on ConcurrentHashMap. Finds products cached by id queries,
		// program id queries and both vip lists, but not those from queryProgramProducts or
		// queryProducts4Jftv, which store beans only in their own maps.
		return productsById.get(productId);
	}
}
