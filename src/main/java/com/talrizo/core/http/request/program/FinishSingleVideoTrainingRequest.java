/*
 * Reports that a single training video was finished, posting to /finishSingleVideoTraining. The
 * video id is always sent, plan and item ids are added only when present, and a TV flag of "1"
 * joins them in debug mode.
 */
package com.talrizo.core.http.request.program;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class FinishSingleVideoTrainingRequest extends ServiceRequestWithCache {

    private int videoId;

    Integer planId;
    Integer itemId;

    public FinishSingleVideoTrainingRequest(Context context, int videoId, Integer planId, Integer itemId) {
        super(context);
        this.videoId = videoId;
        this.planId = planId;
        this.itemId = itemId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<>("video_id", videoId + ""));
        // A null plan or item id leaves its key out of the request instead of sending the text
        // "null".
        if(this.planId!=null)
            ActionRequest.addToParames(params, "plan_id", planId + "");
        if(this.itemId!=null)
            ActionRequest.addToParames(params, "item_id", itemId + "");
        // If reading the debug state fails, the error is ignored and the request goes out without
        // the flag.
        try {
            if(AppManager.getInstance().isDebugMode()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        }catch (Exception e){

        }
    }

    @Override
    public String getSubUrl() {
        return "/finishSingleVideoTraining";
    }
}
