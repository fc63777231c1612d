/*
 * Asks /getUserProgramStats for one user's program statistics, sending the user id and, in debug
 * mode, a TV flag. It extends ServiceRequest rather than ServiceRequestWithCache, unlike the start
 * and finish requests in this package.
 */
package com.talrizo.core.http.request.program;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class UserProgramStatsRequest extends ServiceRequest {

    long userId;

    public UserProgramStatsRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "user_id", userId + "");
        // A failed debug lookup is ignored, and the user id is already in the set by this point.
        try {
            if(AppManager.getInstance().isDebugMode()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        }catch (Exception e){

        }
    }

    @Override
    public String getSubUrl() {
        return "/getUserProgramStats";
    }



}
