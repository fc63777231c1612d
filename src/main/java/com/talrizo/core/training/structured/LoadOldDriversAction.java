package com.talrizo.core.training.structured;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * One page of the old drivers' trainings: trainings shared by their authors for others to train
 * with. pageIndex counts from 0.
 */
public class LoadOldDriversAction extends ServiceRequest {

    private int pageIndex;
    private int pageSize;

    public LoadOldDriversAction(Context context, int pageIndex, int pageSize) {
        super(context);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "page_index", "" + pageIndex);
        ActionRequest.addToParames(params, "page_size", "" + pageSize);
    }

    @Override
    public String getSubUrl() {
        return "/loadOldDrivers";
    }
}
