/*
 * Finishes the TV QR login once the user query replies. On success it tries to bind the user to
 * this device and records the login with the first returned user and the token ContextManager
 * holds. It then queries primary info with UsersQueryDoneRunnable to report to the caller. On
 * failure the reply goes to the caller directly.
 */
package com.talrizo.core.business.login;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.payment.BindUserWithDeviceAction;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class UsersQueryCallback implements ActionTask.ResultCallback<UsersResponseBean> {

    final TvQrLoginCallback tvQrLoginCallback;

    UsersQueryCallback(TvQrLoginCallback tvQrLoginCallback) {
        this.tvQrLoginCallback = tvQrLoginCallback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response,
                               UsersResponseBean bean) {
        if (ResponseBean.isSuccess(bean)) {
            // Retry binding the user to this device until it succeeds or the attempts run out
            for (int i = 5; i >= 0; i--) {
                // The counter runs from 5 down to 0, so there are at most six synchronous
                // attempts, and the first non-null successful response stops the loop.
                ActionResponse res = ActionTask.executeSync(new BindUserWithDeviceAction(tvQrLoginCallback.context));
                if (res != null && res.isSuccess()) {
                    break;
                }
            }

            // This runs whether or not any bind attempt succeeded.
            tvQrLoginCallback.loginManager.handleLoginSuccess(tvQrLoginCallback.context, bean.getUsers().get(0), ContextManager.getInstance().getToken());

            final Runnable runnable = new UsersQueryDoneRunnable(this, request, response, bean);
            tvQrLoginCallback.loginManager.queryPrimaryInfo(tvQrLoginCallback.context,false, runnable);
        } else {
            // On failure the caller's callback, if any, gets the raw reply.
            if (tvQrLoginCallback.callback != null) {
                tvQrLoginCallback.callback.actionFinished(request, response, bean);
            }
        }
    }
}
