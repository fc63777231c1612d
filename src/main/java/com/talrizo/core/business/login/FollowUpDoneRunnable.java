/*
 * Reports to the result callback held by PrimaryInfoRunnable, passing the request, response and
 * bean stored there, and skips the call when that callback is null.
 */
package com.talrizo.core.business.login;

class FollowUpDoneRunnable implements Runnable {
    final PrimaryInfoRunnable primaryInfoRunnable;

    FollowUpDoneRunnable(PrimaryInfoRunnable primaryInfoRunnable) {
        this.primaryInfoRunnable = primaryInfoRunnable;
    }

    @Override
    public void run() {
        if (this.primaryInfoRunnable.resultCallback.callback != null) {
            this.primaryInfoRunnable.resultCallback.callback.actionFinished(this.primaryInfoRunnable.request, this.primaryInfoRunnable.response,
                    this.primaryInfoRunnable.bean);
        }
    }
}
