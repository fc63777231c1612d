/*
 * Takes the avatar bitmap downloaded after a successful login and saves it to local media under a
 * newly generated image name. It then asks for the user's avatar field to be set to the server
 * form of that name. It passes itself on so the completion step can reach the login callback and
 * the pending runnable.
 */
package com.talrizo.core.business.login;

import android.graphics.Bitmap;

import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;

class AvatarDownloadCallback
        implements Callback2<Bitmap> {
    final LoginResultCallback resultCallback;
    final Runnable            runnable;

    AvatarDownloadCallback(LoginResultCallback resultCallback, Runnable runnable) {
        this.resultCallback = resultCallback;
        this.runnable = runnable;
    }

    @Override
    public void callback(Bitmap v) {
        String src = PhotoUtil.generateImageName();
        MediaFileUtil.store(this.resultCallback.context, src, v);
        ContextManager.getInstance().requestUpdateUserInfo(this.resultCallback.context, "avatar", PhotoUtil.getFixedServerImageName(src), new AvatarUpdateDoneCallback(this));
    }
}
