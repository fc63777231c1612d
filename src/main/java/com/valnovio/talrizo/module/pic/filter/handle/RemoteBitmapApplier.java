/*
 * Sets a loaded remote sticker bitmap on its list item once RemoteBitmapLoader posts it to the UI
 * thread.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import android.graphics.Bitmap;

import com.valnovio.talrizo.R;

class RemoteBitmapApplier implements Runnable {
    final RemoteBitmapLoader loader;
    final Bitmap bitmap;
    RemoteBitmapApplier(RemoteBitmapLoader loader, final Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Object tag = loader.holder.itemView.getTag(R.id.pic_filter_view_tag_id_1);
        // Applies only while the holder's tag is still this same sticker object, so a rebound view
        // is left alone.
        if (tag == loader.sticker) {
            loader.holder.image.setImageBitmap(bitmap);
        }
    }
}
