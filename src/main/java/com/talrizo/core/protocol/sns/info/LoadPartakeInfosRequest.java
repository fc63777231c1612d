/*
 * Builds a POST request to /loadPartakeInfos that pages through one user's records by page_index
 * and page_size, an index-based page rather than a last_id cursor.
 */
package com.talrizo.core.protocol.sns.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class LoadPartakeInfosRequest extends BaseSnsPostRequest {

    private long userId;
    private int pageIndex;
    private int pageSize;

    public LoadPartakeInfosRequest(Context context, long userId, int pageIndex, int pageSize) {
        super(context);
        this.userId = userId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public String getSubUrl() {
        return "/loadPartakeInfos";
    }

    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Passes the three names and values in alternating order to the inherited addToParames
        // helper.
        addToParames(params, "user_id", "" + userId, "page_index", "" + pageIndex, "page_size", "" + pageSize);
    }

}
