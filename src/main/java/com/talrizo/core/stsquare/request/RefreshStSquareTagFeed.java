/*
 * Sends a tag id, an elite flag and a page size to "/refreshStSquareTagFeed". The keys match
 * LoadMoreStSquareTagFeed minus "last_id".
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RefreshStSquareTagFeed extends SnsBaseAction {
    long tagId;

    boolean elite;

    int pageSize;

    public RefreshStSquareTagFeed(Context context,long tagId, boolean elite,  int pageSize) {
        super(context);
        this.tagId =  tagId;
        this.elite = elite;
        this.pageSize = pageSize;

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "tag_id", ""+tagId);
        // elite=true becomes "1" and false becomes "0". All three keys are always present because
        // the fields are primitives; for example, tag 12, elite false and size 20 send tag_id=12,
        // elite=0 and page_size=20.
        ActionRequest.addToParames(params, "elite", this.elite ? "1" : "0");
        ActionRequest.addToParames(params, "page_size", ""+this.pageSize);
    }

    @Override
    public String getSubUrl() {
        return "/refreshStSquareTagFeed";
    }
}
