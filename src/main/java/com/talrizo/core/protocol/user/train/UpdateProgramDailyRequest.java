/*
 * Posts a feel value for one program daily session, keyed by the program id and the daily id.
 * prepareParams turns all three ints into strings and follows them with TV=1 when the current app
 * reports isTV().
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

/**
 * 更新提交感受数据
 */
public class UpdateProgramDailyRequest extends BaseUserPostRequest {
    private int programId;
    private int programDailyId;
    private int feel;

    public UpdateProgramDailyRequest(Context context, int programId, int programDailyId, int feel) {
        super(context);
        this.programId = programId;
        this.programDailyId = programDailyId;
        this.feel = feel;
    }

    @Override
    public String getSubUrl() {
        return "/updateFinishProgramDaily";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("program_id", ""+ programId));
        params.add(new EntryBean<String, String>("program_daily_id", ""+ programDailyId));
        // No range check is made on feel here; a value of 5 is sent as "5", and a negative value
        // passes through unchanged.
        params.add(new EntryBean<String, String>("feel", ""+ feel));
        // Failures in the TV lookup are ignored, so only the TV entry is lost.
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }
    }
}
