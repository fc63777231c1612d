/*
 * Reports the start of a program's daily session to /startProgramDaily. It builds the same
 * parameters as the finish-daily request: program and daily ids always, plan and item ids only
 * when non-null, and a TV flag in debug mode. Unlike that request, it sets no retry count.
 */
package com.talrizo.core.http.request.program;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class StartProgramDailyRequest extends ServiceRequestWithCache {
    private int programId;
    private Integer planId;
    private int programDailyId;
    private Integer itemId;

    public StartProgramDailyRequest(Context context, int programId, int programDailyId, Integer planId, Integer itemId) {
        super(context);
        this.programId = programId;
        this.programDailyId = programDailyId;
        this.planId = planId;
        this.itemId = itemId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The ids are primitive ints, so they can never be null and are always sent; for example,
        // programId 12 becomes "12".
        params.add(new EntryBean<>("program_id", programId + ""));
        params.add(new EntryBean<>("program_daily_id", programDailyId + ""));
        if(this.planId!=null)
            ActionRequest.addToParames(params, "plan_id", planId + "");
        if(this.itemId!=null)
            ActionRequest.addToParames(params, "item_id", itemId + "");
        // The try block keeps a failing debug-mode lookup from stopping parameter building.
        try {
            if(AppManager.getInstance().isDebugMode()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        }catch (Exception e){

        }

    }

    @Override
    public String getSubUrl() {
        return "/startProgramDaily";
    }
}
