/*
 * Background step of switching photos: decodes the photo at preview and thumbnail sizes into the
 * activity's fields, applies the filter recorded for the photo, and posts ApplyFilterTask to the
 * UI thread with the result.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import android.graphics.Bitmap;

import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.BitmapUtils;
import com.valnovio.talrizo.module.pic.filter.ui.FilterState;

class LoadPhotoTask implements Runnable {
    final ChangePhotoTask changeTask;

    LoadPhotoTask(ChangePhotoTask changeTask) {
        this.changeTask = changeTask;
    }

    @Override
    public void run() {
        PictureFilterActivity filterActivity = this.changeTask.activity;
        // The preview decode targets 1.5 times the screen width, e.g. 1620 px on a 1080 px wide
        // screen, while the thumbnail targets 70 dp.
        double widthPixels = (double) filterActivity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        filterActivity.originalBitmap = BitmapUtils.loadScaledBitmap(this.changeTask.photo.getSrcPath(), (int) (widthPixels * 1.5));
        filterActivity.thumbBitmap = BitmapUtils.loadScaledBitmap(this.changeTask.photo.getSrcPath(), PictureFilterActivity.dipToPx(this.changeTask.activity.getApplicationContext(), 70.0f));
        if (filterActivity.originalBitmap != null) {
            // A photo with no saved state looks up null here, and a null filter from getFiler
            // leaves the original bitmap unfiltered.
            FilterState filterState = filterActivity.filterStates.get(this.changeTask.photo.getUuid());
            FilterEffect searchFiler = filterActivity.filterFragment.getFiler(filterState);
            filterActivity.currentFilter = searchFiler;
            Bitmap bitmap = filterActivity.originalBitmap;
            if (searchFiler != null) {
                bitmap = searchFiler.filter(filterActivity.getContext(), filterActivity.originalBitmap);
            }
            MainThreadUtil.runOnUiThread(new ApplyFilterTask(this, searchFiler, bitmap, filterState));
            return;
        }
        // If decoding fails, only the loading indicator is dismissed and the previous photo stays
        // current.
        filterActivity.dismissLoading();
    }
}
