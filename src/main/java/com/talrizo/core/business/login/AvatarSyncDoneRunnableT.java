/*
 * Acts as the last step of the avatar-sync login: it passes the request, response and user bean
 * stored in AvatarSyncRunnableT to the caller's callback, and does nothing when that callback is
 * null.
 */
package com.talrizo.core.business.login;

class AvatarSyncDoneRunnableT implements Runnable {

    final AvatarSyncRunnableT avatarSyncRunnableT;

    AvatarSyncDoneRunnableT(AvatarSyncRunnableT avatarSyncRunnableT) {
        this.avatarSyncRunnableT = avatarSyncRunnableT;
    }

    @Override
    public void run() {
        if (this.avatarSyncRunnableT.avatarSyncCallbackT.callback != null) {
            this.avatarSyncRunnableT.avatarSyncCallbackT.callback.actionFinished(this.avatarSyncRunnableT.request, this.avatarSyncRunnableT.response,
                    this.avatarSyncRunnableT.bean);
        }
    }
}
