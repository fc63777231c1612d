/*
 * Builds a POST request that withdraws a praise on a program comment, sending only the comment's
 * long id to /cancelPraiseProgramComment.
 */
package com.talrizo.core.protocol.sns.comment.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class CancelPraiseProgramCommentRequest extends BaseSnsPostRequest {

    private long id;

    public CancelPraiseProgramCommentRequest(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public String getSubUrl() {
       return "/cancelPraiseProgramComment";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

        // The id is concatenated into decimal text, so 42 is sent as id=42.
        addToParames(params, "id", "" + id);
    }
}
