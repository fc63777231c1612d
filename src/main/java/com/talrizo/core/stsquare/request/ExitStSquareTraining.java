/*
 * Sends a feed id and an st id as decimal text under "feed_id" and "st_id" to
 * "/exitStSquareTraining" through SnsPlainAction. StartStSquareTraining builds the same two keys
 * for its own sub-path.
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * 退出分享训练
 */
public class ExitStSquareTraining extends SnsPlainAction {
    long feedId;
    long stId;

    public ExitStSquareTraining(Context context, long feedId,long stId) {
        super(context);
        this.feedId =  feedId;
        this.stId = stId;

    }

    /**
     * Both ids are primitives, so both keys are always sent, and a zero id goes out as "0".
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "feed_id", ""+feedId);
        ActionRequest.addToParames(params, "st_id", ""+stId);
    }

    @Override
    public String getSubUrl() {
        return "/exitStSquareTraining";
    }
}
