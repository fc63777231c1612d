/*
 * Sends a tag id, an elite flag, a last id and a page size to "/loadMoreStSquareTagFeed".
 * RefreshStSquareTagFeed sends the same keys except "last_id".
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadMoreStSquareTagFeed extends SnsBaseAction {

    long tagId;

    boolean elite;

    long lastId;

    int pageSize;

    public LoadMoreStSquareTagFeed(Context context,long tagId, boolean elite, long lastId, int pageSize) {
        super(context);
        this.tagId =  tagId;
        this.elite = elite;
        this.lastId = lastId;
        this.pageSize = pageSize;

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "tag_id", ""+tagId);
        // The boolean is encoded as "1" or "0", not "true" or "false". Both tag-feed requests use
        // this encoding.
        ActionRequest.addToParames(params, "elite", this.elite ? "1" : "0");
        // Every key is always sent because all four fields are primitives, so a lastId of 0 goes
        // out as "0".
        ActionRequest.addToParames(params, "last_id", ""+this.lastId);
        ActionRequest.addToParames(params, "page_size", ""+this.pageSize);
    }

    @Override
    public String getSubUrl() {
        return "/loadMoreStSquareTagFeed";
    }
}
