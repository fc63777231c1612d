/*
 * Applies a fresh search result to the adapter on the UI thread and resets the paging state.
 */
package com.valnovio.talrizo.module.user.search;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;

import java.util.List;

class SearchResultRunnable implements Runnable {
    final SearchCallback searchCallback;
    final List list;
    final Long lastId;
    final UsersResponseBean bean;

    SearchResultRunnable(SearchCallback searchCallback, List list, Long lastId, UsersResponseBean bean) {
        this.searchCallback = searchCallback;
        this.list = list;
        this.lastId = lastId;
        this.bean = bean;
    }

    @Override
    public void run() {
        // The stored keyword is what later load-more requests send and what their stale-reply
        // checks compare the input against.
        searchCallback.activity.viewAdapter.setKeyword(searchCallback.keyword);
        searchCallback.activity.viewAdapter.setUsers(list);
        searchCallback.activity.viewAdapter.setLastIdFixed(lastId);
        searchCallback.activity.viewAdapter.notifyDataSetChanged();

        // The no-result message shows only when the merged list gives the adapter no rows.
        searchCallback.activity.setNoResultVisibility(searchCallback.activity.viewAdapter.getRowCount() == 0);
        // Paging comes from the server's last flag and the page size 20 that doSearch requested.
        searchCallback.activity.loadMoreController.setHasMore(ResponseBean.hasMore(bean.isLast(), bean.getUsers(), 20));
    }
}
