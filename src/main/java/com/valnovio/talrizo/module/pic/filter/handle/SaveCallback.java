/*
 * Receives the result of saving the current photo after a thumbnail click.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import com.talrizo.core.business.Callback2;
import com.talrizo.core.util.ViewUtil;

class SaveCallback implements Callback2<Boolean> {
    final ThumbClickListener clickListener;

    SaveCallback(ThumbClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void callback(Boolean aBoolean) {
        if (aBoolean == null || !aBoolean) {
            this.clickListener.activity.dismissLoading();
            ViewUtil.showToast(this.clickListener.activity.getContext(), "图片保存失败");
            return;
        }
        // On success this switches without force, so changePhoto saves the still-current photo
        // again before loading the clicked one.
        this.clickListener.activity.changePhoto(this.clickListener.photo, false);
    }
}
