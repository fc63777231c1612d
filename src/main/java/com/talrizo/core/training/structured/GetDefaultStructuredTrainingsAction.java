/*
 * Fetches the default structured trainings from /getDefaultStructuredTrainings. prepareParams adds
 * nothing, so no caller input shapes the request.
 */
package com.talrizo.core.training.structured;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetDefaultStructuredTrainingsAction extends ServiceRequest {


    public GetDefaultStructuredTrainingsAction(Context context){
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }

    @Override
    public String getSubUrl() {
        return "/getDefaultStructuredTrainings";
    }
}
