/*
 * Receives the result of a feed-ad query. On success it reports the ads as prepared to
 * AdvertisementManager and posts an AdvResultRunnable to the main thread to update the fragment's
 * adapter. The follow-up callback runs whether or not the query succeeded.
 */
package com.valnovio.talrizo.module.feed;

import com.talrizo.core.bean.response.AdvertisementsResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.thread.MainThreadUtil;

class AdvQueryCallback implements ActionTask.ResultCallback<AdvertisementsResponseBean> {
  final FeedNearbyFragment fragment;
  /**
   * When true, the adapter's existing ads are cleared before the new ones are added, which is how
   * pull-to-refresh uses it.
   */
  final boolean refresh;
  final Callback2 callback;
  AdvQueryCallback(FeedNearbyFragment fragment, boolean refresh, Callback2 callback) {
    this.fragment = fragment;
    this.refresh = refresh;
    this.callback = callback;
  }

  @Override
  public void actionFinished(ActionRequest action, ActionResponse actionInfo, AdvertisementsResponseBean responseBean) {
    if (ResponseBean.isSuccess(responseBean)) {
      AdvertisementManager.getInstance().uploadPrepare(responseBean.getAdvers());
      MainThreadUtil.post(new AdvResultRunnable(this, responseBean));
    }
    // The callback runs even on failure, so the feed request chained behind the ad query still
    // happens. It runs on the thread that delivered this result, not on the main thread.
    if (callback != null) callback.callback(null);
  }
}
