/*
 * Keeps one shared list of purchase records (order id, pay way, creation time), rewrites the whole
 * list to the file keyed "KEY_FILE_PURCHASE_CACHE" after every add or removal, and reloads it once
 * in initImpl. uploadPurcahseState sends a finish-verify request for each distinct order on a
 * background queue and removes an order once its request returns status 200. addPurchaseInfo and
 * removal change the list while holding the instance lock.
 */
package com.talrizo.core.business.billing;

import android.content.Context;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.payment.FinishPayVerifyAction;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchaseInfoCache extends InitOnceBusiness {

	private static final PurchaseInfoCache instance = new PurchaseInfoCache();

	static class PurchaseInfo extends BaseBean {
		private long orderId;
		private int payWay;
		private long time;

		public PurchaseInfo() {
			this.time = System.currentTimeMillis();
		}

		public long getOrderId() {
			return orderId;
		}

		public int getPayWay() {
			return payWay;
		}

		public long getTime() {
			return time;
		}

		public void setOrderId(long orderId) {
			this.orderId = orderId;
		}

		public void setPayWay(int payWay) {
			this.payWay = payWay;
		}

		public void setTime(long time) {
			this.time = time;
		}

	}

	public static PurchaseInfoCache getInstance() {
		return instance;
	}

	List<PurchaseInfo> purchaseInfos = new ArrayList<PurchaseInfo>();

	public PurchaseInfoCache() {
	}

	/**
	 * Removes only the first record per order id, so a duplicated order keeps its other copies; an
	 * exception ends the loop without being reported, and the file is still rewritten afterward.
	 */
	private void removePurchaseInfo(Context context, Collection<Long> orderIds) {

		synchronized (this) {
			try {
				for (Long orderId : orderIds) {
					for (int i = 0; i < purchaseInfos.size(); i++) {
						if (purchaseInfos.get(i).getOrderId() == orderId) {
							purchaseInfos.remove(i);
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		store(context);
	}

	private void store(Context context) {
		FileUtil.save(context, "KEY_FILE_PURCHASE_CACHE", purchaseInfos);
	}

	/**
	 * Appends without checking for an existing record with the same order id; the record's time
	 * comes from the PurchaseInfo constructor.
	 */
	public void addPurchaseInfo(Context context, long orderId, Collection<Integer> preSetPayWays, int payWay) {
		synchronized (this) {
			PurchaseInfo purchaseInfo = new PurchaseInfo();
			purchaseInfo.setOrderId(orderId);
			purchaseInfo.setPayWay(payWay);
			purchaseInfos.add(purchaseInfo);
		}
		store(context);
	}

	@Override
	protected boolean isInitialized() {
		return initialized3;
	}

	boolean initialized3 = false;

	@Override
	protected void initImpl(Context context) {
		// The flag is raised before loading, so isInitialized reports true even when nothing could
		// be read.
		initialized3 = true;
		List<PurchaseInfo> ts = FileUtil.loadList(context, "KEY_FILE_PURCHASE_CACHE", PurchaseInfo.class);
		if (ts != null) {
			this.purchaseInfos.addAll(ts);
		}
	}

	// 上传购买完成的通知
	public void uploadPurcahseState(Context context) {
		// The application context is captured because it is passed to the requests and to removal
		// on the background thread.
		final Context appContext = context.getApplicationContext();
		if (purchaseInfos.size() > 0) {
			// A set, so that several records for one order produce a single request.
			Set<Long> orderIds = new HashSet<Long>();

			synchronized (this) {
				for (PurchaseInfo info : purchaseInfos) {
					orderIds.add(info.getOrderId());
				}
			}

			final List<FinishPayVerifyAction> requests = new ArrayList<FinishPayVerifyAction>();
			for (Long orderId : orderIds) {
				requests.add(new FinishPayVerifyAction(appContext, orderId));
			}

			BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
				@Override
				public void run() {
					for (FinishPayVerifyAction request : requests) {
						ActionResponse response = ActionTask.executeSync(request);

						// A null response or any other status leaves the order in the list for a
						// later upload.
						if (response != null && response.getStatusCode() == 200) {
							removePurchaseInfo(appContext, Arrays.asList(request.getOrderId()));
						}
					}
				}
			});
		}
	}

}
