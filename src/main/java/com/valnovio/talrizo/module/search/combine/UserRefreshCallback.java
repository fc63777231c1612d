/*
 * Receives the first-page (refresh) users response and posts a UserRefreshUiTask to the main
 * thread. No page index is kept, because a refresh is always page 0.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class UserRefreshCallback implements ActionTask.ResultCallback<UsersResponseBean> {
    final CombineSearchCache owner;
    final String keyword;
    final ActionTask.ResultCallback callback;

    UserRefreshCallback(CombineSearchCache owner, String keyword, ActionTask.ResultCallback callback) {
        this.owner = owner;
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean bean) {
        // No checks here; UserRefreshUiTask decides whether the list is replaced.
        MainThreadUtil.runOnUiThread(new UserRefreshUiTask(this, bean, request, response));
    }
}
