/*
 * Takes the downloaded avatar bitmap and saves it under a newly generated image name. It then asks
 * ContextManager to set the user's avatar field to the server form of that name, and
 * AvatarUploadResultCallback resumes the login.
 */
package com.talrizo.core.business.login;

import android.graphics.Bitmap;

import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;

class AvatarUploadCallback implements Callback2<Bitmap> {
    final Runnable runnable;
    final AvatarSyncCallback avatarSyncCallback;

    AvatarUploadCallback(AvatarSyncCallback avatarSyncCallback, Runnable runnable) {
        this.avatarSyncCallback = avatarSyncCallback;
        this.runnable = runnable;
    }

    @Override
    public void callback(Bitmap result) {
        String imageName = PhotoUtil.generateImageName();
        MediaFileUtil.store(avatarSyncCallback.context, imageName, result);

        // The local file and the server value both come from the one generated name, so the two
        // stay paired.
        ContextManager.getInstance().requestUpdateUserInfo(avatarSyncCallback.context,
                "avatar", PhotoUtil.getFixedServerImageName(imageName), new AvatarUploadResultCallback(this));
    }
}
