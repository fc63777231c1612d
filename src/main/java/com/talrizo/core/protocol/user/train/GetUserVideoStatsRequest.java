/*
 * Fetches video statistics for a given user id by GET, sending the id as a string parameter and,
 * when App.currentApp().isTV() is true, an extra TV=1 entry.
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class GetUserVideoStatsRequest extends BaseUserGetRequest {
    private long userId;

    public GetUserVideoStatsRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getSubUrl() {
        return "/getUserVideoStats";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("user_id", ""+userId));
        // Any exception during the TV check is caught and ignored, so only user_id is added.
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }
    }
}
