/*
 * Fetches the user's disposable training history by GET; the only parameter this class may add is
 * TV=1, when the current app reports isTV().
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class GetDisposableTrainingRequest extends BaseUserGetRequest {

    public GetDisposableTrainingRequest(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/getUserDisposableTrainingHistory";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // If the check throws, this override adds nothing and the request proceeds without the TV
        // entry.
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }

    }
}
