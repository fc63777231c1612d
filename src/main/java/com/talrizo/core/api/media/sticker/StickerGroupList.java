/*
 * Lists sticker groups through an InfoBaseAction request whose only parameter is a fixed vip flag.
 */
package com.talrizo.core.api.media.sticker;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class StickerGroupList extends InfoBaseAction {

    public StickerGroupList(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
        // Every instance sends vip "1"; the constructor takes no value that could change it.
        ActionRequest.addToParames(parames, "vip", "1");
    }

    @Override
    public String getSubUrl() {
        return "/listStickerGroups";
    }

}
