/*
 * Builds a POST request to /praiseProgramComment that praises one program comment. It sends the
 * program id, the comment's id and the comment_user_id value, all fixed at construction.
 */
package com.talrizo.core.protocol.sns.comment.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 * 点赞评论
 */
public class PraiseProgramCommentRequest extends BaseSnsPostRequest {

    /**
     * Held as a long, unlike the int program ids of the other program requests; either way it is
     * sent as decimal text.
     */
    private long programId;
    private long id;
    private long commentUserId;

    public PraiseProgramCommentRequest(Context context, long programId, long id, long commentUserId) {
        super(context);
        this.programId = programId;
        this.id = id;
        this.commentUserId = commentUserId;
    }

    @Override
    public String getSubUrl() {
       return "/praiseProgramComment";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

        // All three values are primitives, so every one is always sent. For example, 3, 40 and 9
        // give program_id=3, id=40 and comment_user_id=9.
        addToParames(params, "program_id", "" + programId);
        addToParames(params, "id", "" + id);
        addToParames(params, "comment_user_id", "" + commentUserId);
    }
}
