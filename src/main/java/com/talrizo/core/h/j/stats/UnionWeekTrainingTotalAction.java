/*
 * Builds a plain ServiceRequest, not the cached variant, for "/unionWeekTrainingTotal" that sends
 * one union id.
 */
package com.talrizo.core.h.j.stats;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class UnionWeekTrainingTotalAction extends ServiceRequest {
    private int unionId;

    public UnionWeekTrainingTotalAction(Context context, int unionId) {
        super(context);
        this.unionId = unionId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The int becomes decimal text through string concatenation, so 7 is sent as "7" under
        // "union_id".
        ActionRequest.addToParames(params, "union_id", unionId + "");
    }

    @Override
    public String getSubUrl() {
        return "/unionWeekTrainingTotal";
    }
}
