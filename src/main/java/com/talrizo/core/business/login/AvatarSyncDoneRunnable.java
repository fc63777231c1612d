/*
 * Acts as the last step of the avatar-sync login: it passes the request, response and user bean
 * stored in AvatarSyncRunnable to the caller's callback, and does nothing when that callback is
 * null.
 */
package com.talrizo.core.business.login;

class AvatarSyncDoneRunnable implements Runnable {

    final AvatarSyncRunnable avatarSyncRunnable;

    AvatarSyncDoneRunnable(AvatarSyncRunnable avatarSyncRunnable) {
        this.avatarSyncRunnable = avatarSyncRunnable;
    }

    @Override
    public void run() {
        if (this.avatarSyncRunnable.avatarSyncCallback.callback != null) {
            this.avatarSyncRunnable.avatarSyncCallback.callback.actionFinished(this.avatarSyncRunnable.request, this.avatarSyncRunnable.response,
                    this.avatarSyncRunnable.bean);
        }
    }
}
