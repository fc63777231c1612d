/*
 * Requests recent program history for one program, sending the constructor's program id as
 * program_id to the /listRecentDistinctUserProgramHistory endpoint.
 */
package com.talrizo.core.program;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ListRecentProgramHistoryAction extends ServiceRequest {

    private int programId;
    public ListRecentProgramHistoryAction(Context context, int programId){
        super(context);
        this.programId = programId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // programId is a primitive int, so it can't be left out; every request carries a
        // program_id, and 0 would go out as "0".
        ActionRequest.addToParames(params, "program_id", "" + programId);
    }

    @Override
    public String getSubUrl() {
        return "/listRecentDistinctUserProgramHistory";
    }
}
