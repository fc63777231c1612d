/*
 * Builds a ServiceRequestWithCache request for "/setRankSnapshot" that sends a whole rank data
 * object, serialized to JSON, as the single "rank_data" parameter.
 */
package com.talrizo.core.h.j.stats;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.RankDataBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.Set;

public class SetRankSnapshotAction extends ServiceRequestWithCache {
    /**
     * Kept as given, and serialized only when parameters are prepared, so changes made to the bean
     * after construction are included in what is sent.
     */
    RankDataBean rankData;

    public SetRankSnapshotAction(Context context, RankDataBean rankDataBean) {
        super(context);
        this.rankData = rankDataBean;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "rank_data", JsonUtil.toJsonString(rankData));
    }

    @Override
    public String getSubUrl() {
        return "/setRankSnapshot";
    }
}
