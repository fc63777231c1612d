/*
 * Builds the POST request to /getDakaToken, which sends a program id together with a program daily
 * id.
 */
package com.talrizo.core.protocol.sns.daka;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class GetDakaTokenRequest extends BaseSnsPostRequest {

    private int programId;
    private int programDailyId;

    public GetDakaTokenRequest(Context context, int programId, int programDailyId) {
        super(context);
        this.programId = programId;
        this.programDailyId = programDailyId;
    }

    @Override
    public String getSubUrl() {
        return "/getDakaToken";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> bindData) {
        // Both ints are always added as decimal text, including 0. The keys program_id and
        // program_daily_id are the names the server receives.
        bindData.add(new EntryBean<String, String>("program_id", "" + this.programId));
        bindData.add(new EntryBean<String, String>("program_daily_id", "" + this.programDailyId));
    }

}
