/*
 * Acts as the last step of the TV QR login: it passes the user-query request, response and bean it
 * stores to the callback held by TvQrLoginCallback, and does nothing when that callback is null.
 */
package com.talrizo.core.business.login;

import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

class UsersQueryDoneRunnable implements Runnable {

    final ActionRequest request;
    final ActionResponse response;
    final UsersResponseBean bean;
    final UsersQueryCallback usersQueryCallback;

    UsersQueryDoneRunnable(UsersQueryCallback usersQueryCallback, ActionRequest request, ActionResponse response, UsersResponseBean bean) {
        this.usersQueryCallback = usersQueryCallback;
        this.request = request;
        this.response = response;
        this.bean = bean;
    }

    @Override
    public void run() {
        // The caller gets the users reply, not the QR-code reply that started the login.
        if (usersQueryCallback.tvQrLoginCallback.callback != null) {
            usersQueryCallback.tvQrLoginCallback.callback.actionFinished(request, response,
                    bean);
        }
    }
}
