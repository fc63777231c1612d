/*
 * Response payload that adds a list of sticker groups to the shared ResponseBean fields; the
 * setter stores the given list reference and the getter returns that same reference.
 */
package com.valnovio.talrizo.protocal;

import com.talrizo.core.bean.pick_filter.StickerGroup;
import com.talrizo.core.bean.response.ResponseBean;

import java.util.List;

public class StickerGroupsResponseBean extends ResponseBean {
    private List<StickerGroup> groups;

    public List<StickerGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<StickerGroup> groups) {
        this.groups = groups;
    }
}
