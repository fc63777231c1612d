/*
 * Checks the result of an order query and, while the order status is still Created or
 * PaymentGenerated, posts a single PollTask to the main thread three seconds later. Any other
 * result goes straight to the caller's callback. The delayed query reports through
 * PollResultCallback, which forwards its result without checking the status again, so the order is
 * queried at most twice.
 */
package com.talrizo.core.business.shop;

import android.content.Context;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.response.ShopOrderResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.MainThreadUtil;

class OrderPayStatusPoller implements ResultCallback<ShopOrderResponseBean> {

	final ShopCacheManager manager;
	final Context context;
	final String serialId;
	final ResultCallback<ShopOrderResponseBean> callback;

	OrderPayStatusPoller(ShopCacheManager manager, Context context,
			String orderSerialId,
			ResultCallback<ShopOrderResponseBean> callback) {
		this.manager = manager;
		this.context = context;
		this.serialId = orderSerialId;
		this.callback = callback;
	}

	@Override
	public void actionFinished(ActionRequest r, ActionResponse a,
			ShopOrderResponseBean o) {
		if (ResponseBean.isSuccess(o)
				&& ("Created".equals(o.getOrder().getStatus())
						|| "PaymentGenerated".equals(o
								.getOrder().getStatus()))) {

			// order not paid yet: query it again after three seconds
			MainThreadUtil.post(new PollTask(this), 3 * 1000L);

		} else {
			// This branch handles a failed response or any other status, which ends the check at
			// once. A null callback drops the result.
			if (callback != null) {
				callback.actionFinished(r, a, o);
			}
		}

	}

}
