/*
 * Names a group of stickers; the list holds the pick_filter Sticker subtype, so one group can mix
 * server stickers with local ones, which Sticker.isLocal tells apart.
 */
package com.talrizo.core.bean.pick_filter;

import com.talrizo.core.bean.BaseBean;

import java.util.List;

public class StickerGroup extends BaseBean {

    private String name;
    private List<Sticker> stickers;

    public StickerGroup() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }
}
