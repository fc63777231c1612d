/*
 * Holds the keyword, requested page index and caller callback for a users load-more query. On
 * response it posts a UserLoadMoreUiTask to the main thread, where the page is appended.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class UserLoadMoreCallback implements ActionTask.ResultCallback<UsersResponseBean> {
    final CombineSearchCache owner;
    final String keyword;
    final int pageIndex;
    final ActionTask.ResultCallback callback;

    UserLoadMoreCallback(CombineSearchCache owner, String keyword, int pageIndex, ActionTask.ResultCallback callback) {
        this.owner = owner;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean bean) {
        // The bean is forwarded unchecked; success handling is in the UI task.
        MainThreadUtil.runOnUiThread(new UserLoadMoreUiTask(this, bean, request, response));
    }
}
