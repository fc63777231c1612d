/*
 * Requests one page of a user's daily training statistics from /loadUserDailyTrainingStat.
 * user_id, page_index and page_size are always added as decimal text, and type is optional.
 */
package com.talrizo.core.api.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadUserDailyTrainingStatRequest extends ServiceRequest {

    long userId;
    int pageIndex;
    int pageSize;
    Integer type;
    /**
     * pageIndex and pageSize are stored and sent exactly as given, with no range check in this
     * class.
     */
    public LoadUserDailyTrainingStatRequest(Context context, long userId, int pageIndex, int pageSize, Integer type) {
        super(context);
        this.userId = userId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.type = type;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        ActionRequest.addToParames(paramsSet, "user_id", ""+userId);
        ActionRequest.addToParames(paramsSet, "page_index", ""+pageIndex);
        ActionRequest.addToParames(paramsSet, "page_size", ""+pageSize);
        // type is boxed so that null leaves it out. Any non-null value is sent, zero included.
        if (type!=null) ActionRequest.addToParames(paramsSet, "type", ""+type);
    }

    @Override
    public String getSubUrl() {
        return "/loadUserDailyTrainingStat";
    }
}
