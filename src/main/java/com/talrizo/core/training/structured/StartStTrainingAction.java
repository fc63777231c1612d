/*
 * Reports the start of a structured training to /startStTraining: st_id is always sent, and
 * plan_id and item_id only when non-null. It carries the same ids as the finish request but no
 * calories or time, and it sets no retry count.
 */
package com.talrizo.core.training.structured;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class StartStTrainingAction extends ServiceRequestWithCache {

    /**
     * Primitive long, so every start request carries an st_id.
     */
    long stId;
    private Integer planId;
    private Integer itemId;

    public StartStTrainingAction(Context context, long stId, Integer planId, Integer itemId){
        super(context);
        this.stId = stId;
        this.planId = planId;
        this.itemId = itemId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "st_id", "" + stId);
        if(planId != null) ActionRequest.addToParames(params, "plan_id", "" + planId);
        if(itemId != null) ActionRequest.addToParames(params, "item_id", "" + itemId);
    }

    @Override
    public String getSubUrl() {
        return "/startStTraining";
    }
}
