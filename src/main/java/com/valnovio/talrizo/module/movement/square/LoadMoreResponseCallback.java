/*
 * Handles the reply to one load-more request: on success it posts an AppendFeedsTask to the UI
 * thread, and in either case it tells the load-more callback whether the load worked and whether
 * more pages remain.
 */
package com.valnovio.talrizo.module.movement.square;

import com.talrizo.core.bean.response.FeedPageResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.LoadMoreUtil;

class LoadMoreResponseCallback implements ActionTask.ResultCallback<FeedPageResponseBean> {
    final LoadMoreHandler loadMoreHandler;
    final int offset;
    final LoadMoreUtil.LoadMoreCallback callback;

    LoadMoreResponseCallback(LoadMoreHandler loadMoreHandler, int offset, LoadMoreUtil.LoadMoreCallback callback) {
        this.loadMoreHandler = loadMoreHandler;
        this.offset = offset;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedPageResponseBean o) {
        final boolean ok = ResponseBean.isSuccess(o);
        // The 20 is the page size that LoadMoreHandler requests; a null response counts as having
        // no more pages.
        final boolean hasMore = o != null && ResponseBean.hasMore(o.isLast(), o.getData(), 20);
        if (ok) {
            MainThreadUtil.runOnUiThread(new AppendFeedsTask(this, o));
        }
        // Runs on the calling thread, so the callback can hear the load finished before the posted
        // append reaches the adapter.
        callback.setLoadMoreFinished(ok, hasMore);
    }

}
