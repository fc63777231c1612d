/*
 * Builds a GET request to /refreshProgramComments that sends a program id and a page size. Unlike
 * the load-more request, it carries no last_id.
 */
package com.talrizo.core.protocol.sns.comment.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class RefreshProgramCommentsRequest extends BaseSnsGetRequest {

    private int programdId;
    private int count;

    public RefreshProgramCommentsRequest(Context context, int programdId, int count) {
        super(context);
        this.programdId = programdId;
        this.count = count;
    }

    @Override
    public String getSubUrl() {
       return "/refreshProgramComments";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // programdId is sent as program_id and count as page_size. For example, 5 and 20 give
        // program_id=5 and page_size=20.
        params.add(new EntryBean<String, String>("program_id", "" + programdId));
        params.add(new EntryBean<String, String>("page_size", "" + count));
    }
}
