/*
 * Requests share posters from "/listSharePosters" through the video action base, always sending
 * the fixed pair "if"="1" and nothing else.
 */
package com.talrizo.core.h.k.sharePoster;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ListSharePostersRequest  extends BaseVideoAction {

    public ListSharePostersRequest(Context context) {
        super(context);
    }


    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, new String[]{"if", "1"});
    }

    @Override
    public String getSubUrl() {
        return "/listSharePosters";
    }
}
