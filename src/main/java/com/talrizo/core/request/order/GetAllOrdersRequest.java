/*
 * Lists orders through "/order/view/getAll", filtered by zero or more status strings and paged by
 * index and size.
 */
package com.talrizo.core.request.order;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class GetAllOrdersRequest extends MallRequest {

    Collection<String> statuses;
    int pageIndex;
    int pageSize;

    public GetAllOrdersRequest(Context context, Collection<String> statuses, int pageIndex, int pageSize) {
        super(context);
        this.statuses = statuses;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null collection sends no status filter; each non-empty entry adds its own "status"
        // parameter, so ["paid", "", null] adds just one "status" of "paid".
        if(statuses!=null) {
            for (String s : statuses){
                if (s!=null && s.length()>0) ActionRequest.addToParames(params, "status", s);
            }
        }
        // Paging values are sent on every call, as decimal text.
        ActionRequest.addToParames(params, "page_index", "" + pageIndex, "page_size", "" + pageSize);
    }

    @Override
    public String getSubUrl() {
        return "/order/view/getAll";
    }
}
