/*
 * Same flow as the local loader, except the cache is imageCache keyed by the sticker's image
 * string rather than its resource id; it is started through runOnNewThread and posts a
 * RemoteBitmapApplier to the UI thread.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import android.graphics.Bitmap;

import com.talrizo.core.bean.pick_filter.Sticker;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.business.StickerManager;

import java.lang.ref.SoftReference;

class RemoteBitmapLoader implements Runnable {
    final StickerItemFragment.StickerAdapter adapter;
    final Sticker sticker;
    final StickerItemFragment.StickerViewHolder holder;


    RemoteBitmapLoader(StickerItemFragment.StickerAdapter adapter, Sticker sticker, StickerItemFragment.StickerViewHolder holder) {
        this.adapter = adapter;
        this.sticker = sticker;
        this.holder = holder;
    }

    @Override
    public void run() {
        Bitmap bitmap = StickerManager.getInstance().getFilterBitmap(sticker);
        if (bitmap != null) {
            // Stored as a soft reference, so the bitmap may be reclaimed later and then loaded
            // again on the next bind.
            adapter.imageCache.put(sticker.getImage(), new SoftReference<Bitmap>(bitmap));
            MainThreadUtil.runOnUiThread(new RemoteBitmapApplier(this, bitmap));
        }
    }
}
