/*
 * Builds a GET request to /loadMoreProgramComments that asks for a further batch of a program's
 * comments. It uses a known comment id as the point to continue from. All three fields are
 * primitives, so each is always sent.
 */
package com.talrizo.core.protocol.sns.comment.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadMoreProgramCommentsRequest extends BaseSnsGetRequest {

    private int programId;
    private long lastId;
    private int count;

    public LoadMoreProgramCommentsRequest(Context context, int programId, long lastId, int count) {
        super(context);
        this.programId = programId;
        this.lastId = lastId;
        this.count = count;
    }

    @Override
    public String getSubUrl() {
       return "/loadMoreProgramComments";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("program_id", "" + programId));
        // count is sent as page_size and lastId as last_id. For example, programId 5, lastId 120
        // and count 10 give program_id=5, page_size=10 and last_id=120.
        params.add(new EntryBean<String, String>("page_size", "" + count));
        params.add(new EntryBean<String, String>("last_id", "" + lastId));
    }
}
