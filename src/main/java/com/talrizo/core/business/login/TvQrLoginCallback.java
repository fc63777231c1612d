/*
 * Checks each polled TV QR-code reply for a logged-in user. When one arrives, it stores the user's
 * token and queries that user by id, leaving the rest of the login to UsersQueryCallback.
 */
package com.talrizo.core.business.login;

import android.content.Context;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.TvQRCodeResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.base.RequestLooper;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.Arrays;

class TvQrLoginCallback implements RequestLooper.TypedLoopCallback<TvQRCodeResponseBean> {

    final Context context;
    final ActionTask.ResultCallback callback;

    final LoginManager loginManager;

    TvQrLoginCallback(LoginManager loginManager, Context context, ActionTask.ResultCallback callback
    ) {
        this.loginManager = loginManager;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns false for a failed reply or one without a user, without calling the caller's
     * callback. Returns true once the user query has started.
     */
    @Override
    public boolean onLoopRequestFinish(ActionRequest request, ActionResponse response,
                                       TvQRCodeResponseBean bean) {
        if (!ResponseBean.isSuccess(bean) || bean.getUser() == null) {
            return false;
        } else {
            // The token is set before the query because UsersQueryCallback reads it back from
            // ContextManager when it records the login.
            ContextManager.getInstance().setToken(bean.getUser().getToken());
            Long userId = bean.getUser().getId();
            // The list holds just the one id, so the query asks for this user alone.
            UserManager.getInstance().queryUsers(context, Arrays.asList(userId), new UsersQueryCallback(this));
            return true;
        }
    }
}
