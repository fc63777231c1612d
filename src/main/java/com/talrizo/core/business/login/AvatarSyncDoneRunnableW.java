/*
 * Acts as the last step of the avatar-sync login: it passes the request, response and user bean
 * stored in AvatarSyncRunnableW to the caller's callback, and does nothing when that callback is
 * null.
 */
package com.talrizo.core.business.login;

class AvatarSyncDoneRunnableW implements Runnable {

    final AvatarSyncRunnableW avatarSyncRunnableW;

    AvatarSyncDoneRunnableW(AvatarSyncRunnableW avatarSyncRunnableW) {
        this.avatarSyncRunnableW = avatarSyncRunnableW;
    }

    @Override
    public void run() {
        if (this.avatarSyncRunnableW.avatarSyncCallbackW.callback != null) {
            this.avatarSyncRunnableW.avatarSyncCallbackW.callback.actionFinished(this.avatarSyncRunnableW.request, this.avatarSyncRunnableW.response,
                    this.avatarSyncRunnableW.bean);
        }
    }
}
