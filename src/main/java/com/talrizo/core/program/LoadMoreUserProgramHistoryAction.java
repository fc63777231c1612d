/*
 * Builds a paged history request for /loadMoreUserProgramHistory: optional program and
 * daily-program filters plus a page size and the last_id value the caller passes in.
 */
package com.talrizo.core.program;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadMoreUserProgramHistoryAction extends ServiceRequest {

    /**
     * Boxed so that null means no filter; prepareParams then skips the parameter entirely.
     */
    private Integer programId;
    private Integer programDailyId;
    private int pageSize;
    private long lastId;

    public LoadMoreUserProgramHistoryAction(Context context, Integer programId, Integer programDailyId, int pageSize, long lastId){
        super(context);
        this.programId = programId;
        this.programDailyId = programDailyId;
        this.pageSize = pageSize;
        this.lastId = lastId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Example: programId 5, programDailyId null, pageSize 20 and lastId 900 send program_id=5,
        // page_size=20 and last_id=900, with no program_daily_id.
        if(programId != null) ActionRequest.addToParames(params, "program_id", "" + programId);
        if(programDailyId != null) ActionRequest.addToParames(params, "program_daily_id", "" + programDailyId);
        // page_size and last_id are always added, passed as key and value pairs in one call.
        ActionRequest.addToParames(params, "page_size", ""+pageSize, "last_id", "" + lastId);
    }

    @Override
    public String getSubUrl() {
        return "/loadMoreUserProgramHistory";
    }
}
