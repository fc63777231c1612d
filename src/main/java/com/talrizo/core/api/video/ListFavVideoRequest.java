/*
 * Lists the favourite videos from /listFavVideo without any parameters of its own. prepareParams
 * adds nothing, so the path fragment alone sets this call apart.
 */
package com.talrizo.core.api.video;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class ListFavVideoRequest extends ServiceRequest {
    public ListFavVideoRequest(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
    }

    @Override
    public String getSubUrl() {
        return "/listFavVideo";
    }

}
