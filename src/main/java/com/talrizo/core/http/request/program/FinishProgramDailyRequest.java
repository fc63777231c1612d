/*
 * Reports that a program's daily session was finished, posting to /finishProgramDaily.
 * prepareParams always adds the program and daily ids, adds plan and item ids only when they are
 * non-null, and appends a TV flag of "1" when the app reports debug mode.
 */
package com.talrizo.core.http.request.program;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class FinishProgramDailyRequest extends ServiceRequestWithCache {

    private int programId;
    private int programDailyId;
    private Integer planId;
    private Integer itemId;

    public FinishProgramDailyRequest(Context context, int programId, int programDailyId, Integer planId, Integer itemId) {
        super(context);
        this.programId = programId;
        this.programDailyId = programDailyId;
        this.planId = planId;
        this.itemId = itemId;
        // Sets a retry count of 3 through the inherited setter, and none of the other requests
        // here do this.
        this.setRetryTimes(3);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<>("program_id", programId + ""));
        params.add(new EntryBean<>("program_daily_id", programDailyId + ""));
        if(this.planId!=null)
            ActionRequest.addToParames(params, "plan_id", planId + "");
        if(this.itemId!=null)
            ActionRequest.addToParames(params, "item_id", itemId + "");
        // Any exception from looking up the app manager or its debug state is swallowed, so only
        // the flag is skipped and the parameters added above are kept.
        try {
            if(AppManager.getInstance().isDebugMode()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        }catch (Exception e){

        }
    }

    @Override
    public String getSubUrl() {
        return "/finishProgramDaily";
    }
}
