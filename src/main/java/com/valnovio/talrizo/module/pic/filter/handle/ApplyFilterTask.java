/*
 * Final UI-thread step of switching photos, posted by LoadPhotoTask: it reloads the filter UI for
 * the chosen filter, shows the filtered bitmap and makes the new photo current, then refreshes the
 * thumbnails and hides the loading indicator.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import android.graphics.Bitmap;

import com.valnovio.talrizo.module.pic.filter.ui.FilterState;

class ApplyFilterTask implements Runnable {
    final LoadPhotoTask loadTask;
    final FilterEffect filter;
    final Bitmap bitmap;
    final FilterState state;

    ApplyFilterTask(LoadPhotoTask loadTask, FilterEffect filter, Bitmap bitmap, FilterState state) {
        this.loadTask = loadTask;
        this.filter = filter;
        this.bitmap = bitmap;
        this.state = state;
    }

    @Override
    public void run() {
        PictureFilterActivity activity = this.loadTask.changeTask.activity;
        activity.filterFragment.reloadFilterUi(this.filter);
        activity.previewPanel.previewImageView.setImageBitmap(this.bitmap);
        // Posting this sizes the sticker panel from the image matrix after the ImageView has taken
        // the new bitmap.
        activity.previewPanel.previewImageView.post(new UpdatePreviewLayout(this));
        activity.currentImage = this.loadTask.changeTask.photo;
        activity.refreshThumbnails();
        activity.dismissLoading();
    }
}
