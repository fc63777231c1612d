/*
 * Requests a comment hint for one feed from "/getStSquareCommentHint", sending the feed id as
 * decimal text under "feed_id". The id is a primitive, so the key is always present.
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class StSquareCommentHint extends SnsBaseAction {

    long feedId;

    public StSquareCommentHint(Context context, long feedId ) {
        super(context);
        this.feedId = feedId;

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "feed_id", "" + feedId);
    }

    @Override
    public String getSubUrl() {
        return "/getStSquareCommentHint";
    }
}
