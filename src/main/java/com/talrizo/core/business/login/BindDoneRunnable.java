/*
 * Acts as the final step of the token-bind login: it passes the bind request and response,
 * together with the user bean kept in BindResultCallback, to the caller's callback when that
 * callback is not null.
 */
package com.talrizo.core.business.login;

import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

class BindDoneRunnable implements Runnable {

    final BindResultCallback bindResultCallback;
    final ActionRequest request;
    final ActionResponse response;

    BindDoneRunnable(BindResultCallback bindResultCallback, ActionRequest request, ActionResponse response) {
        this.bindResultCallback = bindResultCallback;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        if (this.bindResultCallback.tokenBindCallback.callback != null) {
            // The request and response are those of the bind call, while the bean is the earlier
            // login reply.
            this.bindResultCallback.tokenBindCallback.callback.actionFinished(this.request, this.response, this.bindResultCallback.bean);
        }
    }
}
