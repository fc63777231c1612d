package com.talrizo.bean;

import java.util.List;

/**
 * A sticker group of the picture filter: its name and its stickers (StickerItemLocal for built-in ones).
 */
public class StickerItem {

    private String name;

    private List<StickerItem> stickers;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StickerItem> getStickers() {
        return this.stickers;
    }

    public void setStickers(List<StickerItem> stickers) {
        this.stickers = stickers;
    }
}
