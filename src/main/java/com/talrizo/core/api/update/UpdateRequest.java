/*
 * Passes a map built by the caller to the /update path. The parameter names and values sent are
 * decided entirely by what the caller put in the map.
 */
package com.talrizo.core.api.update;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Map;
import java.util.Set;

public class UpdateRequest extends ServiceRequestWithCache {
    private Map<String, String> params;

    public UpdateRequest(Context context, Map<String, String> params) {
        super(context);
        this.params = params;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        // A null map adds nothing. Otherwise each entry is copied as a key and value pair
        // unchanged, null values included, in the map's iteration order.
        if (params!=null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                paramsSet.add(new EntryBean(e.getKey(), e.getValue()));
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/update";
    }
}
