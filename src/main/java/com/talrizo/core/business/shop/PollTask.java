/*
 * Posted by OrderPayStatusPoller; when run, it queries the same order again through the poller's
 * manager and reports to a PollResultCallback.
 */
package com.talrizo.core.business.shop;

class PollTask implements Runnable {
	final OrderPayStatusPoller poller;

	PollTask(OrderPayStatusPoller poller) {
		this.poller = poller;
	}

	@Override
	public void run() {
		this.poller.manager.queryOrder(this.poller.context,
				this.poller.serialId, new PollResultCallback(this));
	}
}
