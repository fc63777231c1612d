/*
 * Requests the next page of 20 feeds for SquareNewActivity when the list reaches its end, one past
 * the adapter's current offset, and routes the reply to LoadMoreResponseCallback along with that
 * offset.
 */
package com.valnovio.talrizo.module.movement.square;

import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;

class LoadMoreHandler implements LoadMoreUtil.LoadMoreListener {
    final SquareNewActivity activity;

    LoadMoreHandler(SquareNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
        final int offset = activity.adapter.getOffset() + 1;
        FeedManager.getInstance().searchStFeed(activity.getContext(), offset, 20, null, null, null, null, new LoadMoreResponseCallback(this, offset, callback));
    }
}
