package com.talrizo.core.request.content.program;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

/**
 * Reads the user's program history (the programs and days trained). No parameters of its own.
 */
public class ProgramHistoryRequest extends ServiceRequest {

    public ProgramHistoryRequest(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }

    @Override
    public String getSubUrl() {
        return "/getUserProgramHistory";
    }
}
