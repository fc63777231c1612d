/*
 * Handles the response to a load-more request. On success it saves the new load-more type and
 * posts the append to the main thread. It always reports completion to the paging helper.
 */
package com.valnovio.talrizo.module.feed;

import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.thread.MainThreadUtil;

class LoadMoreFeedsResultCallback implements ActionTask.ResultCallback<FeedsResponseBean> {
  final LoadMoreFeedsCallback loadMoreCallback;
  final int pageIndex;
  LoadMoreFeedsResultCallback(LoadMoreFeedsCallback loadMoreCallback, int pageIndex) {
    this.loadMoreCallback = loadMoreCallback;
    this.pageIndex = pageIndex;
  }

  @Override
  public void actionFinished(ActionRequest action, ActionResponse actionInfo, FeedsResponseBean responseBean) {
    final boolean success = ResponseBean.isSuccess(responseBean);
    // Example: a failed response gives success false and hasMore false, so the helper stops
    // offering more pages.
    final boolean hasMore = success && ResponseBean.hasMore(responseBean.isLast(), responseBean.getFeeds(), FeedNearbyFragment.pageSize);
    if (success) {
      loadMoreCallback.nearbyCallback.fragment.loadMoreType = responseBean.getLoadMoreType();
      MainThreadUtil.post(new AppendFeedsRunnable(this, responseBean));
    }

    // Called straight from the callback thread, so the helper can hear of completion before the
    // posted append has run.
    loadMoreCallback.finishCallback.onLoadFinished(success, hasMore);
  }
}
