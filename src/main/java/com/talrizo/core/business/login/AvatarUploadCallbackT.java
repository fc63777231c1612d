/*
 * Takes the downloaded avatar bitmap and saves it under a newly generated image name. It then asks
 * ContextManager to set the user's avatar field to the server form of that name, and
 * AvatarUploadResultCallbackT resumes the login.
 */
package com.talrizo.core.business.login;

import android.graphics.Bitmap;

import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;

class AvatarUploadCallbackT implements Callback2<Bitmap> {
    final Runnable runnable;
    final AvatarSyncCallbackT avatarSyncCallbackT;

    AvatarUploadCallbackT(AvatarSyncCallbackT avatarSyncCallbackT, Runnable runnable) {
        this.avatarSyncCallbackT = avatarSyncCallbackT;
        this.runnable = runnable;
    }

    @Override
    public void callback(Bitmap result) {
        String imageName = PhotoUtil.generateImageName();
        MediaFileUtil.store(avatarSyncCallbackT.context, imageName, result);

        // The local file and the server value both come from the one generated name, so the two
        // stay paired.
        ContextManager.getInstance().requestUpdateUserInfo(avatarSyncCallbackT.context,
                "avatar", PhotoUtil.getFixedServerImageName(imageName), new AvatarUploadResultCallbackT(this));
    }
}
