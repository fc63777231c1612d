/*
 * Runs once the ad top-up for a load-more is done, and requests the next page of nearby feeds for
 * the fragment's location. The result goes to a LoadMoreFeedsResultCallback that remembers the
 * page number it asked for.
 */
package com.valnovio.talrizo.module.feed;

import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.util.LoadMoreHelper;

class LoadMoreFeedsCallback implements Callback2<Void> {
  final NearbyLoadMoreCallback nearbyCallback;
  final LoadMoreHelper.LoadMoreCallback finishCallback;
  LoadMoreFeedsCallback(NearbyLoadMoreCallback nearbyCallback, LoadMoreHelper.LoadMoreCallback finishCallback) {
    this.nearbyCallback = nearbyCallback;
    this.finishCallback = finishCallback;
  }

  @Override
  public void callback(Void value) {
    String adcode;
    // Same area-code rule as a refresh: a non-blank code from the location, otherwise the current
    // user's. The location is not null here, because NearbyLoadMoreCallback stops paging before
    // this point when it is.
    if (nearbyCallback.fragment.location.getAdCode()!=null && nearbyCallback.fragment.location.getAdCode().trim().length() > 0) {
      adcode = nearbyCallback.fragment.location.getAdCode();
    } else {
      adcode = ContextManager.getInstance().getCurrentUser().getAdcode();
    }

    // The next page comes from the adapter's index, which reloadUi keeps in step with the
    // fragment. Example: after a refresh the index is 0, so page 1 is requested.
    int page = nearbyCallback.fragment.viewAdapter.getPageIndex() + 1;
    FeedManager.getInstance().loadNearbyFeeds(nearbyCallback.fragment.getContext(), page, FeedNearbyFragment.pageSize, (float) nearbyCallback.fragment.location.getLocation().getLatitude(), (float) nearbyCallback.fragment.location.getLocation().getLongitude(), adcode, nearbyCallback.fragment.loadMoreType, new LoadMoreFeedsResultCallback(this, page));
  }
}
