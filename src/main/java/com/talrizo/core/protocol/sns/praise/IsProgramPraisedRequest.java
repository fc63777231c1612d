/*
 * Builds a POST request to /isProgramPraised that checks whether one program is praised; it holds
 * only the program id given at construction.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 * 当前登录的用户是否对某个计划进行了点赞
 */

public class IsProgramPraisedRequest extends BaseSnsPostRequest {

    private int programId;

    public IsProgramPraisedRequest(Context context, int programId) {
        super(context);
        this.programId = programId;
    }

    @Override
    public String getSubUrl() {
        return "/isProgramPraised";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The id is sent under program_id as decimal text, so 9 becomes "9".
        params.add(new EntryBean<String, String>("program_id","" + programId));
    }
}
