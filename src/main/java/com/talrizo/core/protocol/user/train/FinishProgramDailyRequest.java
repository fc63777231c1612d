/*
 * Posts the finish of one daily session within a program, identified by both the program id and
 * the daily id, and adds a TV=1 marker when the current app reports isTV().
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

/**
 * 完成课程每日训练结果
 */
public class FinishProgramDailyRequest extends BaseUserPostRequest {
    private int programId;
    private int programDailyId;

    public FinishProgramDailyRequest(Context context, int programId, int programDailyId) {
        super(context);
        this.programId = programId;
        this.programDailyId = programDailyId;
    }

    @Override
    public String getSubUrl() {
        return "/finishProgramDaily";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("program_id", ""+ programId));
        params.add(new EntryBean<String, String>("program_daily_id", ""+ programDailyId));
        // If resolving the app or its TV flag throws, the exception is caught and ignored, which
        // leaves only the two id parameters, e.g. "7" and "42".
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }
    }
}
