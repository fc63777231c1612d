/*
 * Acts as the last step of the avatar-sync login: it passes the request, response and user bean
 * stored in AvatarSyncRunnableX to the caller's callback, and does nothing when that callback is
 * null.
 */
package com.talrizo.core.business.login;

class AvatarSyncDoneRunnableX implements Runnable {

    final AvatarSyncRunnableX avatarSyncRunnableX;

    AvatarSyncDoneRunnableX(AvatarSyncRunnableX avatarSyncRunnableX) {
        this.avatarSyncRunnableX = avatarSyncRunnableX;
    }

    @Override
    public void run() {
        if (this.avatarSyncRunnableX.avatarSyncCallbackX.callback != null) {
            this.avatarSyncRunnableX.avatarSyncCallbackX.callback.actionFinished(this.avatarSyncRunnableX.request, this.avatarSyncRunnableX.response,
                    this.avatarSyncRunnableX.bean);
        }
    }
}
