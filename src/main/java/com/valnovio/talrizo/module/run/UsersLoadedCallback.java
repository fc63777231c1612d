/*
 * Receives the user query for the run owner's id. On success it posts a UserInfoRunnable with the
 * returned user to the UI thread; a failed response does nothing, so the user info stays unset.
 */
package com.valnovio.talrizo.module.run;

import com.talrizo.core.bean.UserBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.thread.MainThreadUtil;

class UsersLoadedCallback implements ActionTask.ResultCallback<UsersResponseBean> {
    final RunFinishActivity activity;
    final long userId;

    UsersLoadedCallback(RunFinishActivity runFinishActivity, long userId) {
        this.activity = runFinishActivity;
        this.userId = userId;

    }

    @Override
    public void actionFinished(ActionRequest action, ActionResponse actionRet, UsersResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
            // Only one id is queried, so the first entry is taken as that user.
            UserBean ub = (UserBean) resp.getUsers().get(0);
            MainThreadUtil.runOnUiThread(new UserInfoRunnable(this, ub));
        }
    }
}
