/*
 * Entry point for paging in the nearby list. It either stops paging when there is no location, or
 * starts the chain of ad top-up, feed request and append.
 */
package com.valnovio.talrizo.module.feed;

import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreHelper;

class NearbyLoadMoreCallback implements LoadMoreHelper.LoadMoreListener {
  final FeedNearbyFragment fragment;
  NearbyLoadMoreCallback(FeedNearbyFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onLoadMore(RecyclerView iv, LoadMoreHelper.LoadMoreCallback loader) {
    if (fragment.location == null) {
      // Reported as a success with no further pages, so paging stops quietly until a refresh finds
      // a location.
      loader.onLoadFinished(true, false);
      return;
    }
    // Ads are topped up without clearing the existing ones, and the feed request for the next page
    // runs afterwards.
    fragment.queryAdv(false, new LoadMoreFeedsCallback(this, loader));
  }
}
