/*
 * Saves the feed's photo to the device's DCIM storage when the menu entry is chosen. It looks the
 * feed up in FeedManager's cache using the id held by PhotoMenuClickListener.
 */
package com.valnovio.talrizo.module.feed;

import android.content.DialogInterface;

import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.util.PhotoUtil;

class SavePhotoListener implements DialogInterface.OnClickListener {
    final PhotoMenuClickListener outer;

    SavePhotoListener(PhotoMenuClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FeedBean feed = FeedManager.getInstance().getCachedFeed(this.outer.feedId);
        // Only a cached feed is saved; if it is not in the cache the tap does nothing, and the
        // dialog index is not checked because there is one entry.
        if (feed != null) {
            // The image URL comes from PhotoUtil.getUrl with an empty size type.
            PhotoUtil.downloadPhotoToDCIM(this.outer.activity.getBaseActivity(), PhotoUtil.getUrl(feed.getImage(), ""));
        }
    }
}
