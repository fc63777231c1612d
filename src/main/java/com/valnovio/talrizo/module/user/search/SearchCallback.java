/*
 * Handles the reply to a fresh keyword search. On success it joins locally known matches from
 * UserManager.searchAll with the server's users. It takes the id of the server's last user for
 * paging, hides the loading indicator and posts a SearchResultRunnable to fill the list on the UI
 * thread. On failure it hides the loading indicator and shows a network error.
 */
package com.valnovio.talrizo.module.user.search;

import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;

import java.util.List;

class SearchCallback implements ActionTask.ResultCallback<UsersResponseBean> {
    final UserSearchActivity activity;
    final String keyword;
    SearchCallback(UserSearchActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
            // Local matches come first, so a server user with the same id as a local one is
            // dropped.
            final List<UserBean> users = activity.mergeUsers(UserManager.getInstance().searchAll(keyword), resp.getUsers());
            // Null when the server returned no users. Otherwise the id of the last server user,
            // for example the id of the 20th user on a full page.
            final Long lastId = resp.getUsers() != null && resp.getUsers().size() > 0 ? Long.valueOf(resp.getUsers().get(resp.getUsers().size() - 1).getId()) : null;
            activity.hideLoading();
            MainThreadUtil.runOnUiThread(new SearchResultRunnable(this, users, lastId, resp));
        } else {
            activity.hideLoading();
            ViewUtil.showNetworkError(activity.getContext(), resp);
        }
    }
}
