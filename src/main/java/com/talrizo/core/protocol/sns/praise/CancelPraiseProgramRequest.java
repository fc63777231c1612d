/*
 * Builds a POST request to /cancelPraiseProgram that removes a praise from one program, keyed only
 * by the program id.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 * 根据计划id取消对计划的点赞
 */

public class CancelPraiseProgramRequest extends BaseSnsPostRequest {
    private int programId;

    public CancelPraiseProgramRequest(Context context, int programId) {
        super(context);
        this.programId = programId;
    }

    @Override
    public String getSubUrl() {
        return "/cancelPraiseProgram";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The id is converted to decimal text; a negative id such as -3 is sent as "-3".
        params.add(new EntryBean<String, String>("program_id", "" + programId));
    }
}
