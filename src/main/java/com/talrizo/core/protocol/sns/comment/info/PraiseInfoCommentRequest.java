/*
 * Builds a POST request to /praiseInfoComment that praises one info comment. It sends the info id,
 * the comment's id and the comment_user_id value, all fixed at construction.
 */
package com.talrizo.core.protocol.sns.comment.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class PraiseInfoCommentRequest extends BaseSnsPostRequest {


    private int infoId;
    private long id;
    long commentUserId;

    public PraiseInfoCommentRequest(Context context, int infoId, long id, long commentUserId) {
        super(context);
        this.infoId = infoId;
        this.id = id;
        this.commentUserId = commentUserId;
    }

    @Override
    public String getSubUrl() {
       return "/praiseInfoComment";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

        // All three values are primitives, so each is always sent as decimal text and none can be
        // left out. For example, 3, 40 and 9 give info_id=3, id=40 and comment_user_id=9.
        addToParames(params, "info_id", "" + infoId);
        addToParames(params, "id", "" + id);
        addToParames(params, "comment_user_id", "" + commentUserId);
    }
}
