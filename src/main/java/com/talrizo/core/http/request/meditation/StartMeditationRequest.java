/*
 * Reports the start of a meditation to /startMeditation, sending the plan id and meditation id
 * given to the constructor as text parameters.
 */
package com.talrizo.core.http.request.meditation;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.action.service.ServiceRequestWithCache;

import java.util.Set;

public class StartMeditationRequest extends ServiceRequestWithCache {
    Integer planId;
    Integer meditationId;

    public StartMeditationRequest(Context context, Integer planId, Integer meditationId) {
        super(context);
        this.meditationId = meditationId;
        this.planId = planId;

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

        // Both ids are always added, and a null Integer turns into the text "null" through string
        // concatenation instead of being left out.
        ActionRequest.addToParames(params, "meditation_plan_id", planId + "");
        ActionRequest.addToParames(params, "meditation_id", meditationId + "");
    }

    @Override
    public String getSubUrl() {
        return "/startMeditation";
    }
}
