/*
 * Starts a next-page request when the list's load-more trigger fires, using the adapter's keyword.
 */
package com.valnovio.talrizo.module.user.search;

import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;

class LoadMoreListener implements LoadMoreUtil.LoadMoreListener {

    final UserSearchActivity activity;

    LoadMoreListener(UserSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartLoadMore(RecyclerView adapterView, LoadMoreUtil.LoadMoreCallback callback) {
        // The request is for the page after the adapter's current one: page 1 loaded gives page 2.
        // The number travels in LoadMoreCallback so the merge can record it.
        int page = activity.viewAdapter.getPage() + 1;
        UserManager.getInstance().queryUserLoadMore(activity.getContext(), activity.viewAdapter.getKeyword(), page, 20, new LoadMoreCallback(this, page, callback));
    }
}
