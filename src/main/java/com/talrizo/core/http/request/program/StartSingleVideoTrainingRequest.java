/*
 * Reports the start of a single training video to /startSingleVideoTraining, mirroring the
 * finish-video request: the video id is always sent, plan and item ids only when non-null, and a
 * TV flag in debug mode.
 */
package com.talrizo.core.http.request.program;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class StartSingleVideoTrainingRequest extends ServiceRequestWithCache {
    private int videoId;
    private Integer planId;
    private Integer itemId;

    public StartSingleVideoTrainingRequest(Context context, int videoId, Integer planId, Integer itemId) {
        super(context);
        this.videoId = videoId;
        this.planId = planId;
        this.itemId = itemId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The primitive video id is added straight to the set, while the optional ids go through
        // ActionRequest.addToParames.
        params.add(new EntryBean<>("video_id", videoId + ""));
        if(this.planId!=null)
            ActionRequest.addToParames(params, "plan_id", planId + "");
        if(this.itemId!=null)
            ActionRequest.addToParames(params, "item_id", itemId + "");
        // Exceptions here are swallowed, so only the flag is left out.
        try {
            if(AppManager.getInstance().isDebugMode()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        }catch (Exception e){

        }

    }

    @Override
    public String getSubUrl() {
        return "/startSingleVideoTraining";
    }
}
