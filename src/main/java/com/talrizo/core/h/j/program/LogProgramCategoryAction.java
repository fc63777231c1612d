/*
 * Builds a ServiceRequestWithCache request for "/logProgramCategory" that sends one program
 * category id as the "id" parameter.
 */
package com.talrizo.core.h.j.program;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LogProgramCategoryAction extends ServiceRequestWithCache {
    /**
     * Stored as a primitive int, so there is no null case; every instance sends some id.
     */
    int programCategoryId;

    public LogProgramCategoryAction(Context context, int programCategoryId) {
        super(context);
        this.programCategoryId = programCategoryId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The id goes out as its decimal text, so 42 is sent as "42".
        ActionRequest.addToParames(params, "id", String.valueOf(programCategoryId));
    }

    @Override
    public String getSubUrl() {
        return "/logProgramCategory";
    }
}
