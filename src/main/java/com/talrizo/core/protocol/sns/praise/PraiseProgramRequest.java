/*
 * Builds a POST request to /praiseProgram that praises one program, sending only its int id.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 * 计划点赞
 */

public class PraiseProgramRequest extends BaseSnsPostRequest {

    private int programId;

    public PraiseProgramRequest(Context context, int programId) {
        super(context);
        this.programId = programId;
    }

    @Override
    public String getSubUrl() {
        return "/praiseProgram";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Mirrors the cancel-praise request's program_id parameter, so both take the id in the
        // same decimal text form.
        params.add(new EntryBean<String, String>("program_id","" + programId));
    }
}
