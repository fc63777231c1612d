/*
 * Requests the first page of infos for one category from /refreshInfos, sending the category and
 * the page size.
 */
package com.talrizo.core.info.list;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RefreshInfosAction extends InfoBaseAction {

    private int cat;
    private int pageSize;

    public RefreshInfosAction(Context context, int cat, int pageSize) {
        super(context);
        this.cat = cat;
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Both fields are always sent; for example, cat 2 and pageSize 10 give cat=2 and
        // page_size=10.
        params.add(new EntryBean<String, String>("cat", "" + cat));
        params.add(new EntryBean<String, String>("page_size", "" + pageSize));
    }

    @Override
    public String getSubUrl() {
        return "/refreshInfos";
    }
}
