/*
 * Sends one program's id as "program_id" to "/programPlanJoin" through the cached service-request
 * base. It is the single-id counterpart of BatchProgramPlanJoinRequest, sends no daily id and sets
 * no retry count.
 */
package com.talrizo.core.h.k.program;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ProgramPlanJoinRequest extends ServiceRequestWithCache {
    int programId;

    public ProgramPlanJoinRequest(Context context, int programId) {
        super(context);
        this.programId = programId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, new String[]{"program_id", ""+programId});
    }

    @Override
    public String getSubUrl() {
        return "/programPlanJoin";
    }
}
