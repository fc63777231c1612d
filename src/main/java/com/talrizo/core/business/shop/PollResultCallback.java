/*
 * Receives the result of the delayed query started by PollTask and hands it to the poller's
 * original callback, if that callback is not null. It does not check the status, so the check ends
 * here whatever the order's state.
 */
package com.talrizo.core.business.shop;

import com.talrizo.core.bean.shop.response.ShopOrderResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask.ResultCallback;

class PollResultCallback implements
		ResultCallback<ShopOrderResponseBean> {
	final PollTask pollTask;

	PollResultCallback(PollTask pollTask) {
		this.pollTask = pollTask;
	}

	@Override
	public void actionFinished(ActionRequest r, ActionResponse a,
			ShopOrderResponseBean o) {
		ResultCallback<ShopOrderResponseBean> callback = pollTask.poller.callback;
		if (callback != null) {
			callback.actionFinished(r, a, o);
		}
	}
}
