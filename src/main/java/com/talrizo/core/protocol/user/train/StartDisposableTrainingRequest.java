/*
 * Posts the start of a disposable training by id, using the same disposable_training_id parameter
 * as FinishDisposableTrainingRequest, and adds TV=1 when the current app reports isTV().
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class StartDisposableTrainingRequest extends BaseUserPostRequest {
    private int disposableTrainingId;

    public StartDisposableTrainingRequest(Context context, int disposableTrainingId) {
        super(context);
        this.disposableTrainingId = disposableTrainingId;
    }

    @Override
    public String getSubUrl() {
        return "/startDisposableTraining";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("disposable_training_id", "" + disposableTrainingId));
        // An exception while resolving the app or its TV flag is swallowed, leaving only the id
        // entry.
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }
    }
}
