/*
 * Holds a saved snapshot of the sticker panel: one entry per placed sticker, pairing the sticker
 * with its captured view geometry, plus a filter resource id, a name and scroll offsets kept as
 * plain fields. StickerPannel.getState fills the entries and recoveryFromHistoryState replays
 * them, so the entries list is the part those two methods share.
 */
package com.valnovio.talrizo.module.pic.filter.ui;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.pick_filter.Sticker;

import java.util.ArrayList;
import java.util.List;

public class FilterState extends BaseBean {
    /**
     * Starts as an empty list so callers can append through getEntries without creating one.
     * setEntries may replace it with null, and the restore path checks for that.
     */
    private List<StickerEntry> entries = new ArrayList<StickerEntry>();

    private int filterResId;
    private int filterScrollX;

    private int filterScrollY;

    private String filterName;

    /**
     * Fields are package-private because StickerPannel reads and writes them directly rather than
     * through the accessors.
     */
    static class StickerEntry extends BaseBean {
        Sticker sticker;
        StickerState state;

        public StickerState getState() {
            return state;
        }

        public Sticker getSticker() {
            return sticker;
        }

        public void setSticker(Sticker sticker) {
            this.sticker = sticker;
        }

        public void setState(StickerState state) {
            this.state = state;
        }
    }

    public List<StickerEntry> getEntries() {
        return entries;
    }

    public int getFilterResId() {
        return filterResId;
    }

    public void setFilterResId(int filterResId) {
        this.filterResId = filterResId;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setEntries(List<StickerEntry> entries) {
        this.entries = entries;
    }

    public int getFilterScrollX() {
        return filterScrollX;
    }

    public int getFilterScrollY() {
        return filterScrollY;
    }

    public void setFilterScrollX(int filterScrollX) {
        this.filterScrollX = filterScrollX;
    }

    public void setFilterScrollY(int filterScrollY) {
        this.filterScrollY = filterScrollY;
    }
}
