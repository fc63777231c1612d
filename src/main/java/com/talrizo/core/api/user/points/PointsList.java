/*
 * Requests one page of the current user's points records. The page index and page size given at
 * construction are sent as two parameters.
 */
package com.talrizo.core.api.user.points;

import android.content.Context;

import com.talrizo.core.api.user.ServicePointRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class PointsList extends ServicePointRequest {
    int pageIndex, pageSize;

    public PointsList(Context context, int pageIndex, int pageSize) {
        super(context);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
        // Arguments are passed as key, value, key, value. For example, pageIndex 2 and pageSize 20
        // give page_index "2" and page_size "20". Neither value is range-checked.
        ActionRequest.addToParames(parames, "page_index", pageIndex + "", "page_size", "" + pageSize);
    }

    @Override
    public String getSubUrl() {
        return "/getUserPointsList";
    }

}
