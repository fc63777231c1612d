/*
 * Builds a history refresh request for /refreshUserProgramHistory with three optional values
 * (program id, daily program id and min_id) and a page size that is always sent.
 */
package com.talrizo.core.program;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RefreshUserProgramHistoryAction extends ServiceRequest {

    private Integer programId;
    private Integer programDailyId;
    private int pageSize;
    /**
     * Boxed like the two filters; null leaves min_id out of the request entirely.
     */
    Long minId;

    /**
     * minId comes before pageSize in this argument list, the reverse of the load-more request,
     * which takes pageSize and then lastId.
     */
    public RefreshUserProgramHistoryAction(Context context, Integer programId, Integer programDailyId, Long minId, int pageSize){
        super(context);
        this.programId = programId;
        this.programDailyId = programDailyId;
        this.pageSize = pageSize;
        this.minId = minId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        if(programId != null) ActionRequest.addToParames(params, "program_id", "" + programId);
        if(programDailyId != null) ActionRequest.addToParames(params, "program_daily_id", "" + programDailyId);
        // Example: with all three ids null and pageSize 10, only page_size=10 is sent.
        if(minId != null) ActionRequest.addToParames(params, "min_id", "" + minId);
        ActionRequest.addToParames(params, "page_size", ""+pageSize);
    }

    @Override
    public String getSubUrl() {
        return "/refreshUserProgramHistory";
    }
}
