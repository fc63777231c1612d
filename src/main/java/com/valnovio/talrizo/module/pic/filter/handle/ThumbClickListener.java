package com.valnovio.talrizo.module.pic.filter.handle;

import android.view.View;

import com.talrizo.core.data.ImageLocal;

/**
 * Saves the current image before switching. SaveCallback makes the switch only if the save
 * succeeds.
 */
class ThumbClickListener implements View.OnClickListener {
    final PictureFilterActivity activity;
    final ImageLocal photo;

    ThumbClickListener(PictureFilterActivity activity1, ImageLocal photo1) {
        this.activity = activity1;
        this.photo = photo1;
    }

    @Override
    public void onClick(View view) {
        this.activity.showDefaultLoading();
        this.activity.saveCurrent(new SaveCallback(this));
    }
}
