/*
 * Receives the follow-state query started for the detail rows. When it succeeds, it posts a
 * UserStateRunnable to the UI thread to redraw the same user list, whose rows read state from the
 * user manager's cache. On failure nothing is redrawn.
 */
package com.valnovio.talrizo.module.search;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

import java.util.List;

class UserStateCallback implements ActionTask.ResultCallback<UserStatsResponseBean>  {
    final UserAndFeedSearchActivity activity;
    final List users;
    UserStateCallback(UserAndFeedSearchActivity activity, List users){
        this.activity = activity;
        this.users = users;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean responseBean) {
        if ( ResponseBean.isSuccess(responseBean)) {
            MainThreadUtil.runOnUiThread(new UserStateRunnable(this));
        }
    }
}
