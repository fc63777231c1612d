package com.valnovio.talrizo.module.pic.filter.ui;

/**
 * Where a sticker sat on the photo: its laid-out size, rotation and translation.
 */
public class StickerState {
    public int width;
    public int height;
    public float rotation;
    public float translateX;
    public float translateY;
}
