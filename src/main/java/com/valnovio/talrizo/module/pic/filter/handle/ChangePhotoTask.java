/*
 * First step of switching the shown photo: shows the loading indicator, then hands the photo to
 * LoadPhotoTask on a background thread through the activity's runOnNewThread.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import com.talrizo.core.data.ImageLocal;

class ChangePhotoTask implements Runnable {
    final PictureFilterActivity activity;
    final ImageLocal photo;

    ChangePhotoTask(PictureFilterActivity activity, ImageLocal photo) {
        this.activity = activity;
        this.photo = photo;
    }

    @Override
    public void run() {
        this.activity.showDefaultLoading();
        this.activity.runOnNewThread(new LoadPhotoTask(this));
    }
}
