/*
 * Click handler for one thumbnail: shows the loading indicator and saves the current photo, and
 * SaveCallback switches to the bound photo once the save succeeds.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import android.view.View;

import com.talrizo.core.data.ImageLocal;

class ThumbClickListener implements View.OnClickListener {
    final PictureFilterActivity activity;
    final ImageLocal photo;

    ThumbClickListener(PictureFilterActivity activity, ImageLocal photo) {
        this.activity = activity;
        this.photo = photo;
    }

    @Override
    public void onClick(View view) {
        this.activity.showDefaultLoading();
        this.activity.saveCurrent(new SaveCallback(this));
    }
}
