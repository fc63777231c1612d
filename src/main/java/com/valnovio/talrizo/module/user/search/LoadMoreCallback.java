/*
 * Handles the server reply to a next-page user search. It checks that the search box still holds
 * the adapter's keyword. When the page has users, it posts a MergeUsersRunnable to the UI thread.
 * In both branches it reports to the load-more controller that loading has finished.
 */
package com.valnovio.talrizo.module.user.search;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.LoadMoreUtil;

class LoadMoreCallback implements ActionTask.ResultCallback<UsersResponseBean> {
    final LoadMoreListener listener;
    final int page;
    final LoadMoreUtil.LoadMoreCallback callback;

    LoadMoreCallback(LoadMoreListener listener, int page, LoadMoreUtil.LoadMoreCallback callback) {
        this.listener = listener;
        this.page = page;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean resp) {
        // A reply whose keyword no longer matches the trimmed input belongs to an older search,
        // and merging it would mix users from two queries.
        if (listener.activity.getInputText().equals(listener.activity.viewAdapter.getKeyword())) {
            final boolean success = ResponseBean.isSuccess(resp);
            // A failed reply counts as having no more pages. Otherwise the server's last flag and
            // the page size 20 that LoadMoreListener requested decide the answer.
            final boolean hasMore = success && ResponseBean.hasMore(resp.isLast(), resp.getUsers(), 20);
            // An empty page posts nothing, which also keeps MergeUsersRunnable from reading the
            // last element of an empty list.
            if (success && resp.getUsers() != null && resp.getUsers().size() > 0) {
                MainThreadUtil.runOnUiThread(new MergeUsersRunnable(this, resp));
            }
            callback.setLoadMoreFinished(success, hasMore);
        } else {
            // The page is not applied, but the load-more state is still released.
            callback.setLoadMoreFinished(false, true);
        }
    }
}
