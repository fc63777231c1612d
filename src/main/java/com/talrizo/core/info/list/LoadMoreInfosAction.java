/*
 * Requests the page of infos in one category that follows a given id from /loadMoreInfos.
 */
package com.talrizo.core.info.list;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadMoreInfosAction extends InfoBaseAction {

    private int cat;
    private int lastId;
    private int pageSize;

    public LoadMoreInfosAction(Context context, int cat, int lastId, int pageSize) {
        super(context);
        this.cat = cat;
        this.lastId = lastId;
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // All three fields are always sent as decimal strings; for example, cat 2, lastId 150 and
        // pageSize 10 give cat=2, last_id=150 and page_size=10.
        params.add(new EntryBean<String, String>("cat", "" + cat));
        params.add(new EntryBean<String, String>("last_id", "" + lastId));
        params.add(new EntryBean<String, String>("page_size", "" + pageSize));
    }

    @Override
    public String getSubUrl() {
        return "/loadMoreInfos";
    }
}
