/*
 * Request action built by LocationBusinessManager.finishRun: the constructor captures every value
 * in fields, prepareParams turns them into string parameters, and getSubUrl names the request's
 * path. It adds nothing else to ServiceRequestWithCache.
 */
package com.talrizo.core.business.location;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * Reports a finished GPS run: its start time, mode, kcal, time in seconds, distance in metres, map
 * privacy and route data (LocationBusinessManager.toRunData); the run image and the plan item are
 * optional.
 */
public class FinishRunTrainingAction extends ServiceRequestWithCache {

    long startTime;
    int runMode;
    int kcal;
    int costTime;
    int distance;
    int mapPriv;
    String runData;
    String runImage;
    String runImageDesc;
    /**
     * Boxed so that null means absent: prepareParams adds plan_id and item_id only when these are
     * non-null.
     */
    Integer planId;
    Integer itemId;

    public FinishRunTrainingAction(Context context, long startTime, int runMode, int kcal, int costTime, int distance, int mapPriv, String runData,
                                   String runImage, String runImageDesc, Integer planId, Integer itemId) {
        super(context);
        this.startTime = startTime;
        this.runMode = runMode;
        this.kcal = kcal;
        this.costTime = costTime;
        this.distance = distance;
        this.mapPriv = mapPriv;
        this.runData = runData;
        this.runImage = runImage;
        this.runImageDesc = runImageDesc;
        this.planId = planId;
        this.itemId = itemId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Numbers become text by concatenation with an empty string, so a distance of 1250 is sent
        // as "1250"; these seven parameters are added on every call.
        ActionRequest.addToParames(params, "start_time", "" + startTime);
        ActionRequest.addToParames(params, "run_mode", "" + runMode);
        ActionRequest.addToParames(params, "kcal", "" + kcal);
        ActionRequest.addToParames(params, "cost_time", "" + costTime);
        ActionRequest.addToParames(params, "distance", "" + distance);
        ActionRequest.addToParames(params, "map_priv", "" + mapPriv);
        // run_data is added without a null check, unlike the optional fields after it.
        ActionRequest.addToParames(params, "run_data", runData);
        // Optional fields are added only when set, so a run without an image sends neither
        // run_image nor run_image_desc.
        if (runImage != null) ActionRequest.addToParames(params, "run_image", runImage);
        if (runImageDesc != null) ActionRequest.addToParames(params, "run_image_desc", runImageDesc);
        if (planId != null) ActionRequest.addToParames(params, "plan_id", "" + planId);
        if (itemId != null) ActionRequest.addToParames(params, "item_id", "" + itemId);
    }

    @Override
    public String getSubUrl() {
        return "/finishRunTraining";
    }
}
