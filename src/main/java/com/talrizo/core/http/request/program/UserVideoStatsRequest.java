/*
 * Asks /getUserVideoStats for one user's video statistics. It builds the same parameters as the
 * program-stats request but adds the user id straight to the set instead of through ActionRequest.
 */
package com.talrizo.core.http.request.program;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.action.service.ServiceRequest;

import java.util.Set;

public class UserVideoStatsRequest extends ServiceRequest {

    private long userId;

    public UserVideoStatsRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The long id becomes decimal text; for example, 1024L gives "1024".
        params.add(new EntryBean<>("user_id", userId + ""));
        // An exception while checking debug mode only drops the TV flag.
        try {
            if(AppManager.getInstance().isDebugMode()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        }catch (Exception e){

        }
    }

    @Override
    public String getSubUrl() {
        return "/getUserVideoStats";
    }



}
