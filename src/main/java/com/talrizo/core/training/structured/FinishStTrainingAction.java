/*
 * Reports a finished structured training: the training id, calories and time spent always go to
 * /finishStTraining, and the plan and item ids are sent only when given. The constructor sets a
 * retry count of three on the base request, which the start request does not do.
 */
package com.talrizo.core.training.structured;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class FinishStTrainingAction extends ServiceRequestWithCache {

    long stId;
    int kcal;
    int costTime;

    /**
     * Boxed so that null omits plan_id or item_id; e.g. planId 4 with itemId null sends plan_id=4
     * only.
     */
    Integer planId;
    Integer itemId;

    public FinishStTrainingAction(Context context, long stId, int kcal, int costTime, Integer planId, Integer itemId){
        super(context);
        this.stId = stId;
        this.kcal = kcal;
        this.costTime = costTime;
        this.planId = planId;
        this.itemId = itemId;
        this.setRetryTimes(3);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "st_id", "" + stId);
        ActionRequest.addToParames(params, "kcal", "" + kcal);
        ActionRequest.addToParames(params, "cost_time", "" + costTime);
        if(planId != null) ActionRequest.addToParames(params, "plan_id", "" + planId);
        if(itemId != null) ActionRequest.addToParames(params, "item_id", "" + itemId);
    }

    @Override
    public String getSubUrl() {
        return "/finishStTraining";
    }
}
