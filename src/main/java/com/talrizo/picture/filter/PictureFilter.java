/*
 * Supplies the sticker groups and bitmaps for the picture-filter screen, and opens that screen. A
 * static wrapper provider returns the built-in default group merged with whatever an optional
 * delegate reports, and it passes bitmap lookups straight to that delegate. The delegate is one
 * static field that is read on every call, so setting or replacing it takes effect on the next
 * query without rebuilding the wrapper. merge combines two group lists by name and keeps the order
 * in which each name first appears.
 */
package com.talrizo.picture.filter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.talrizo.bean.StickerItem;
import com.talrizo.bean.StickerItemLocal;
import com.valnovio.talrizo.module.pic.filter.handle.PictureFilterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.valnovio.talrizo.R;

public class PictureFilter {

    /**
     * Optional outside source of stickers; while it is null only the built-in group is offered and
     * getFilterBitmap yields null.
     */
    private static IPictureFilterStickerProvider _providerDelegate;

    public static final void init(Application app) {

    }


    /**
     * Replaces the delegate shared by every caller of the wrapper; passing null goes back to the
     * defaults only.
     */
    public static final void setStickerProvider(IPictureFilterStickerProvider _providerDelegate) {
        PictureFilter._providerDelegate = _providerDelegate;
    }

    /**
     * Single shared instance handed out by getStickerProvider; it caches no delegate results, so
     * each call reflects the delegate's current lists.
     */
    private static IPictureFilterStickerProvider _provider = new IPictureFilterStickerProvider() {

        // Built once; getExistStickers builds a fresh copy per call, as merge appends to list 1's groups.
        private List<StickerItem> defaultItems = getDefaultItems();

        @Override
        public List<StickerItem> getExistStickers() {
            List<StickerItem> delegateItems = _providerDelegate != null ? _providerDelegate.getExistStickers() : null;
            // Defaults are passed as the first list, so the built-in group keeps the first
            // position, and a delegate group with the same name has its stickers appended to it.
            return merge(getDefaultItems(), delegateItems);
        }

        @Override
        public Bitmap getFilterBitmap(StickerItem sticker) {
            // With no delegate there is no bitmap source, so stickers without a local drawable get
            // a null bitmap.
            return _providerDelegate != null ? _providerDelegate.getFilterBitmap(sticker) : null;
        }
    };

    public static IPictureFilterStickerProvider getStickerProvider() {
        return _provider;
    }


    public static final void startEdit(Activity activity, String orgPhotoPath, String destPhotoPath) {
        final Intent intent = new Intent(activity, PictureFilterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * One group named "TalriZo" holding four local drawable stickers. Arrays.asList returns a
     * fixed-size list, so groups cannot be added to or removed from the result.
     */
    public static final List<StickerItem> getDefaultItems() {
        // Each local sticker carries only a drawable resource id, which the item row shows
        // directly.
        StickerItemLocal item0 = new StickerItemLocal();
        item0.setResId(R.drawable.pic_sticker_0);

        StickerItemLocal item1 = new StickerItemLocal();
        item1.setResId(R.drawable.pic_sticker_1);

        StickerItemLocal item2 = new StickerItemLocal();
        item2.setResId(R.drawable.pic_sticker_2);

        StickerItemLocal item3 = new StickerItemLocal();
        item3.setResId(R.drawable.pic_sticker_3);

        // A growable list is used here so that merge can append a delegate's stickers to this
        // group.
        List<StickerItem> itemsInSticker = new ArrayList<StickerItem>();
        itemsInSticker.add(item0);
        itemsInSticker.add(item1);
        itemsInSticker.add(item2);
        itemsInSticker.add(item3);

        StickerItem stickerTalriZo = new StickerItem();
        stickerTalriZo.setName("TalriZo");
        stickerTalriZo.setStickers(itemsInSticker);

        StickerItem[] stickers = new StickerItem[]{stickerTalriZo};

        return Arrays.asList(stickers);
    }

    /**
     * Order follows the first appearance of each name across _items1 and then _items2, and groups
     * whose name is null or blank are dropped. If a name repeats within one list, the later group
     * replaces the earlier one but keeps the earlier position. When both lists share a name, the
     * group from _items1 is changed in place by appending the stickers of the group from _items2.
     * Example: [A, B] merged with [B, C] gives [A, B, C], where B holds B1's stickers followed by
     * B2's.
     */
    public static final List<StickerItem> merge(List<StickerItem> _items1, List<StickerItem> _items2) {
        LinkedHashSet<String> cats = new LinkedHashSet<String>();
        // These are name-keyed lookups, one per source; null names never reach them because of the
        // checks below.
        Map<String, StickerItem> catCache1 = new ConcurrentHashMap<String, StickerItem>();
        Map<String, StickerItem> catCache2 = new ConcurrentHashMap<String, StickerItem>();
        if (_items1 != null) {
            for (StickerItem item : _items1) {
                if (item.getName() != null && item.getName().trim().length()>0) {
                    cats.add(item.getName());
                    catCache1.put(item.getName(), item);
                }
            }
        }
        if (_items2 != null) {
            for (StickerItem item : _items2) {
                if (item.getName() != null && item.getName().trim().length()>0) {
                    if (item.getName() != null && item.getName().trim().length()>0) {
                        cats.add(item.getName());
                        catCache2.put(item.getName(), item);
                    }
                }
            }
        }

        List<StickerItem> items = new ArrayList<StickerItem>();
        // Each name came from at least one cache, so one of the three branches always adds a
        // group.
        for (String cat : cats) {
            StickerItem stickerItem1 = catCache1.get(cat);
            StickerItem stickerItem2 = catCache2.get(cat);
            if (stickerItem1 != null && stickerItem2 == null) {
                items.add(stickerItem1);
            } else if (stickerItem1 == null && stickerItem2 != null) {
                items.add(stickerItem2);
            } else if (stickerItem1 != null && stickerItem2 != null) {
                // A missing sticker list on the first group is replaced with an empty one so that
                // the append has a target.
                if (stickerItem1.getStickers() == null){
                    stickerItem1.setStickers(new ArrayList<StickerItem>());
                }
                if (stickerItem2.getStickers() != null) {
                    stickerItem1.getStickers().addAll(stickerItem2.getStickers());
                }
                items.add(stickerItem1);
            }
        }

        return items;
    }
}
