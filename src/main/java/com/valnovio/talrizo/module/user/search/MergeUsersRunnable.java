/*
 * Runs on the UI thread to append a loaded page of users to the search list and record the new
 * page number.
 */
package com.valnovio.talrizo.module.user.search;

import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.UsersResponseBean;

import java.util.List;

class MergeUsersRunnable implements Runnable {
    final LoadMoreCallback loadMoreCallback;
    final UsersResponseBean bean;

    MergeUsersRunnable(LoadMoreCallback loadMoreCallback, UsersResponseBean bean) {
        this.loadMoreCallback = loadMoreCallback;
        this.bean = bean;
    }

    @Override
    public void run() {
        // The keyword is checked again because the input can change between the network reply and
        // this run.
        if (loadMoreCallback.listener.activity.getInputText().equals(loadMoreCallback.listener.activity.viewAdapter.getKeyword())) {
            // Existing users come first, so a user already shown is dropped from the new page
            // rather than moved.
            List<UserBean> userBeans = loadMoreCallback.listener.activity.mergeUsers(loadMoreCallback.listener.activity.viewAdapter.getUsers(), bean.getUsers());
            // The new page is never empty here, because LoadMoreCallback posts this only when it
            // has users.
            loadMoreCallback.listener.activity.viewAdapter.setLastIdFixed(bean.getUsers().get(bean.getUsers().size()-1).getId());
            loadMoreCallback.listener.activity.viewAdapter.setUsers(userBeans, loadMoreCallback.page);
            loadMoreCallback.listener.activity.viewAdapter.notifyDataSetChanged();
        }
    }
}
