package com.talrizo.core.bean.pick_filter;

/**
 * A sticker of the picture filter: the server sticker (image, vip) or one drawn from the app's
 * own resources (resId set).
 */
public class Sticker extends com.talrizo.bean.Sticker {

    private int resId;

    public Sticker() {
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /** Drawn from the app's resources rather than loaded from the image host. */
    public static boolean isLocal(Sticker sticker) {
        return sticker != null && sticker.getResId() != 0;
    }
}
