package com.valnovio.talrizo.module.setting;

import android.graphics.Bitmap;

/**
 * Sets the loaded background bitmap on its view. Posted back to the UI thread because views may
 * only be changed there.
 */
class ProfileSettingActivity$1$1$1 implements Runnable {
    final ProfileSettingActivity$1$1 parent;
    final Bitmap val$bitmap;

    ProfileSettingActivity$1$1$1(ProfileSettingActivity$1$1 profileSettingActivity$1$1, Bitmap bitmap) {
        this.parent = profileSettingActivity$1$1;
        this.val$bitmap = bitmap;
    }

    @Override
    public void run() {
        this.parent.val$backgroundView.setImageBitmap(this.val$bitmap);
    }
}
