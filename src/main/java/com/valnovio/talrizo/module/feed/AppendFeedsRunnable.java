/*
 * Runs on the main thread after a successful load-more and appends the new page of feeds to the
 * fragment's list. It then records the requested page as the current one and asks the fragment to
 * reload, and reloadUi passes both values to the adapter.
 */
package com.valnovio.talrizo.module.feed;

import com.talrizo.core.bean.response.FeedsResponseBean;

class AppendFeedsRunnable implements Runnable {
  final LoadMoreFeedsResultCallback resultCallback;
  final FeedsResponseBean bean;
  AppendFeedsRunnable(LoadMoreFeedsResultCallback resultCallback, FeedsResponseBean bean) {
    this.resultCallback = resultCallback;
    this.bean = bean;
  }

  @Override
  public void run() {
    resultCallback.loadMoreCallback.nearbyCallback.fragment.feeds.addAll(bean.getFeeds());
    // The page number comes from the request rather than the response. It becomes the adapter's
    // page index, so the next load-more asks for the page after it.
    resultCallback.loadMoreCallback.nearbyCallback.fragment.pageIndex = resultCallback.pageIndex;
    resultCallback.loadMoreCallback.nearbyCallback.fragment.requestReloadUi();
  }
}
