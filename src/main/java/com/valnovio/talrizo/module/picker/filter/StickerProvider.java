package com.valnovio.talrizo.module.picker.filter;

import android.graphics.Bitmap;

import com.talrizo.core.bean.pick_filter.Sticker;
import com.talrizo.core.bean.pick_filter.StickerGroup;

import java.util.List;

/**
 * Where the picture editor gets its stickers: the groups whose images are at hand, and one sticker's bitmap.
 */
public interface StickerProvider {
    List<StickerGroup> getExistStickers();

    Bitmap getFilterBitmap(Sticker sticker);
}
