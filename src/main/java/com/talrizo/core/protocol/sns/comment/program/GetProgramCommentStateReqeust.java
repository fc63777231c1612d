/*
 * Builds a GET request to /getProgramStat for one program. The int program id is fixed at
 * construction and always sent as program_id.
 */
package com.talrizo.core.protocol.sns.comment.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class GetProgramCommentStateReqeust extends BaseSnsGetRequest {

    private int programId;


    public GetProgramCommentStateReqeust(Context context, int programId) {
        super(context);
        this.programId = programId;
    }

    @Override
    public String getSubUrl() {
       return "/getProgramStat";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // For example, programId 15 is sent as program_id=15.
        params.add(new EntryBean<String, String>("program_id", "" + programId));
    }
}
