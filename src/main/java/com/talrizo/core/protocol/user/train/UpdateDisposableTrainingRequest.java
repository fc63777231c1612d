/*
 * Posts a feel value for a disposable training to /updateFinishDisposableTraining, keyed by the
 * training id; TV=1 is added when the current app reports isTV().
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class UpdateDisposableTrainingRequest extends BaseUserPostRequest {
    private int disposableTrainingId;
    private int feel;

    public UpdateDisposableTrainingRequest(Context context, int disposableTrainingId, int feel) {
        super(context);
        this.disposableTrainingId = disposableTrainingId;
        this.feel = feel;
    }

    @Override
    public String getSubUrl() {
        return "/updateFinishDisposableTraining";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("disposable_training_id", ""+ disposableTrainingId));
        // feel is sent as an integer string with no range enforced here, e.g. 3 becomes "3" and -1
        // becomes "-1".
        params.add(new EntryBean<String, String>("feel", ""+ feel));
        // A failure in the TV lookup only drops the TV entry; the id and feel are still sent.
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }
    }
}
