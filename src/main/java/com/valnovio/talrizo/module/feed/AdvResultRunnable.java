/*
 * Applies a successful ad response to the fragment's adapter on the main thread: the placement
 * settings first, then an optional clear, then the new ads.
 */
package com.valnovio.talrizo.module.feed;

import com.talrizo.core.bean.response.AdvertisementsResponseBean;

class AdvResultRunnable implements Runnable {
  final AdvQueryCallback queryCallback;
  final AdvertisementsResponseBean bean;
  AdvResultRunnable(AdvQueryCallback queryCallback, AdvertisementsResponseBean bean) {
    this.queryCallback = queryCallback;
    this.bean = bean;
  }

  @Override
  public void run() {
    queryCallback.fragment.viewAdapter.setAdvConfig(bean.getStartIndex(), bean.getInterval());
    if (queryCallback.refresh) {
      // Clearing happens before adding, so a refresh replaces the old ads instead of keeping them
      // alongside the new ones.
      queryCallback.fragment.viewAdapter.clearAdvs();
    }
    queryCallback.fragment.viewAdapter.addAdvs(bean.getAdvers());
  }
}
