/*
 * Issues a request to /recoverProgram with no parameters of its own, through the
 * ServiceRequestWithCache base rather than the plain ServiceRequest.
 */
package com.talrizo.core.program;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RecoverProgramAction extends ServiceRequestWithCache {

    public RecoverProgramAction(Context context){
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/recoverProgram";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }
}
