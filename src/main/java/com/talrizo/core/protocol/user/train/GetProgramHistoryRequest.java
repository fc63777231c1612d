/*
 * Fetches the user's program history by GET, adding nothing but an optional TV=1 entry when the
 * current app reports isTV().
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class GetProgramHistoryRequest extends BaseUserGetRequest {

    public GetProgramHistoryRequest(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/getUserProgramHistory";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Exceptions from the TV lookup are dropped, so this override then contributes no
        // parameters at all.
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }

    }
}
