/*
 * Acts as the first step of the token-bind login. On a usable login reply it stores the user's
 * token in ContextManager and asks PaymentManager to bind the user and device, handing the bean on
 * to BindResultCallback. A failed or empty reply goes unchanged to the caller's callback.
 */
package com.talrizo.core.business.login;

import android.content.Context;

import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class TokenBindCallback implements ActionTask.ResultCallback<UserResponseBean> {

    final Context context;
    final ActionTask.ResultCallback callback;
    final LoginManager loginManager;

     TokenBindCallback(LoginManager loginManager, Context context, ActionTask.ResultCallback callback) {
        this.loginManager = loginManager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response,
                               UserResponseBean bean) {
        // Any one of these four checks failing sends the reply on as it is, and the bean passed on
        // may be null.
        if (!response.isSuccess() || bean == null || !bean.isSuccess() || bean.getUser() == null) {
            if (callback != null) {
                callback.actionFinished(request, response, bean);
            }
        } else {
            //先绑定token
            ContextManager.getInstance().setToken(bean
                    .getUser().getToken());
            // The login is not recorded yet; BindResultCallback records it only after the bind
            // succeeds.
            PaymentManager.getInstance().requestBindUserAndDevice(context, new BindResultCallback(this, bean));
        }
    }
}
