/*
 * Builds a POST request that withdraws a praise on an info comment, sending only the comment's id
 * to /cancelPraiseInfoComment; the id is fixed at construction.
 */
package com.talrizo.core.protocol.sns.comment.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class CancelPraiseInfoCommentRequest extends BaseSnsPostRequest {

    private long id;

    public CancelPraiseInfoCommentRequest(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public String getSubUrl() {
       return "/cancelPraiseInfoComment";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

        // The long id is concatenated into decimal text, so an id of 42 is sent as id=42.
        addToParames(params, "id", "" + id);
    }
}
