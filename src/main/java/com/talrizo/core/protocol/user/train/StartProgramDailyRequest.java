/*
 * Posts the start of one program daily session, sending program_id and program_daily_id as
 * strings. FinishProgramDailyRequest and UpdateProgramDailyRequest send the same pair. TV=1 is
 * added when the current app reports isTV().
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

/**
 * 开始课程每日训练
 */
public class StartProgramDailyRequest extends BaseUserPostRequest {
    private int programId;
    private int programDailyId;

    public StartProgramDailyRequest(Context context, int programId, int programDailyId) {
        super(context);
        this.programId = programId;
        this.programDailyId = programDailyId;
    }

    @Override
    public String getSubUrl() {
        return "/startProgramDaily";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("program_id", ""+ programId));
        params.add(new EntryBean<String, String>("program_daily_id", ""+ programDailyId));
        // If the TV check throws, the exception is ignored and the request keeps just the two ids,
        // e.g. "7" and "42".
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }
    }
}
