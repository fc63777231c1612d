/*
 * Removes a favourite video entry at /removeFavVideo, identified by a single int id passed to the
 * constructor.
 */
package com.talrizo.core.api.video;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RemoveFavVideoRequest extends ServiceRequestWithCache {

    private int favVideoId;

    public RemoveFavVideoRequest(Context context, int favVideoId) {
        super(context);
        this.favVideoId = favVideoId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        // The value comes from favVideoId, but the key is plain id, not the video_id key that
        // AddFavVideoRequest uses.
        paramsSet.add(new EntryBean("id", "" + favVideoId));
    }

    @Override
    public String getSubUrl() {
        return "/removeFavVideo";
    }
}
