/*
 * Fetches program statistics for a given user id by GET; the id goes in through the inherited
 * addToParames helper, and TV=1 follows when the current app reports isTV().
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class GetUserProgramStatsRequest extends BaseUserGetRequest {
    long userId;

    public GetUserProgramStatsRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getSubUrl() {
        return "/getUserProgramStats";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A long id such as 1234 is rendered as "1234"; a failed TV check below leaves only this
        // entry.
        addToParames(params, "user_id", "" + userId);
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }
    }
}
