/*
 * Sends one program's id as "program_id" to "/programPlanExit" through the cached service-request
 * base. It matches ProgramPlanJoinRequest except for the path, and unlike the batch join it sets
 * no retry count.
 */
package com.talrizo.core.h.k.program;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ProgramPlanExitRequest extends ServiceRequestWithCache {
    int programId;

    public ProgramPlanExitRequest(Context context, int programId) {
        super(context);
        this.programId = programId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, new String[]{"program_id", ""+programId});
    }

    @Override
    public String getSubUrl() {
        return "/programPlanExit";
    }
}
