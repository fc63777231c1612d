/*
 * Declares a source of sticker groups and of the bitmap to draw for a sticker that has no local
 * drawable.
 */
package com.talrizo.picture.filter;

import android.graphics.Bitmap;

import com.talrizo.bean.StickerItem;

import java.util.List;

public interface IPictureFilterStickerProvider {
    public List<StickerItem> getExistStickers();
    public Bitmap getFilterBitmap(StickerItem sticker);
}
