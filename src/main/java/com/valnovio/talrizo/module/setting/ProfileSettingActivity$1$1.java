package com.valnovio.talrizo.module.setting;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talrizo.core.business.common.ContextManager;

/**
 * Fetches the background bitmap off the UI thread.
 */
class ProfileSettingActivity$1$1 implements Runnable {
    final ProfileSettingActivity$1 parent;
    final ImageView val$backgroundView;

    ProfileSettingActivity$1$1(ProfileSettingActivity$1 profileSettingActivity$1, ImageView imageView) {
        this.parent = profileSettingActivity$1;
        this.val$backgroundView = imageView;
    }

    @Override
    public void run() {
        Bitmap bitmap = ContextManager.getInstance().getAvatarBlurBitmap(this.parent.activity.getActivity());
        // A null bitmap posts nothing, so the view keeps whatever image it already shows.
        if (bitmap != null) {
            this.parent.activity.runOnUiThread(new ProfileSettingActivity$1$1$1(this, bitmap));
        }
    }
}
