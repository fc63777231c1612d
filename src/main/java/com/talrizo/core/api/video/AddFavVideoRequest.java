/*
 * Adds a video to the favourites at /addFavVideo. It sends the video id together with a program id
 * and a program daily id, all three as decimal text.
 */
package com.talrizo.core.api.video;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class AddFavVideoRequest extends ServiceRequestWithCache {

    private int videoId;
    private int programId;
    private int programDailyId;

    /**
     * The arguments come in the order programId, programDailyId, videoId, which differs from the
     * field order. Callers must match this signature, not the field list.
     */
    public AddFavVideoRequest(Context context, int programId, int programDailyId, int videoId) {
        super(context);
        this.programId = programId;
        this.programDailyId = programDailyId;
        this.videoId = videoId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        // All three ids are primitives and are always sent, so an unset id still goes out as 0.
        paramsSet.add(new EntryBean("video_id", "" + videoId));
        paramsSet.add(new EntryBean("program_id", "" + programId));
        paramsSet.add(new EntryBean("program_daily_id", "" + programDailyId));
    }

    @Override
    public String getSubUrl() {
        return "/addFavVideo";
    }
}
