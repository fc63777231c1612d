/*
 * Posts the finish of a disposable training by id, and adds a TV=1 entry when
 * App.currentApp().isTV() is true.
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class FinishDisposableTrainingRequest extends BaseUserPostRequest {
    private int disposableTrainingId;

    public FinishDisposableTrainingRequest(Context context, int disposableTrainingId) {
        super(context);
        this.disposableTrainingId = disposableTrainingId;
    }

    @Override
    public String getSubUrl() {
        return "/finishDisposableTraining";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("disposable_training_id", "" + disposableTrainingId));
        // Any exception from resolving the current app or its TV flag is swallowed, so the request
        // then goes out without the TV entry instead of failing.
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }
    }
}
