/*
 * The photo screen's menu button opens a one-entry list dialog, and SavePhotoListener handles the
 * choice using the feed id kept here.
 */
package com.valnovio.talrizo.module.feed;

import android.view.View;

import com.talrizo.core.util.DialogUtil;

class PhotoMenuClickListener implements View.OnClickListener {
    final FeedPhotoActivity activity;
    final long feedId;

    PhotoMenuClickListener(FeedPhotoActivity activity, long feedId) {
        this.activity = activity;
        this.feedId = feedId;
    }

    @Override
    public void onClick(View v) {
        // SavePhotoListener reads feedId back through its outer reference.
        DialogUtil.showList(this.activity.getContext(), new String[]{"保存"}, new SavePhotoListener(this));
    }
}
