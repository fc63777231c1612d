/*
 * Sends a feed id and an st id to "/startStSquareTraining" through SnsPlainAction.
 * ExitStSquareTraining builds the same two keys for its own sub-path.
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * 开始分享训练
 */
public class StartStSquareTraining extends SnsPlainAction {
    long feedId;
    long stId;

    public StartStSquareTraining(Context context, long feedId,long stId) {
        super(context);
        this.feedId =  feedId;
        this.stId = stId;

    }

    /**
     * Both ids are primitives, so "feed_id" and "st_id" are always sent; for example, feed 9 and
     * st 4 give feed_id=9 and st_id=4.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "feed_id", ""+feedId);
        ActionRequest.addToParames(params, "st_id", ""+stId);
    }

    @Override
    public String getSubUrl() {
        return "/startStSquareTraining";
    }
}
