package com.talrizo.bean;

/**
 * A built-in sticker, drawn from a drawable resource.
 */
public class StickerItemLocal extends StickerItem {

    private int resId;

    public int getResId() {
        return this.resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
