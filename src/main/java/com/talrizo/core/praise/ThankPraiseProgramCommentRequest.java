/*
 * Sends three ids to "/thankPraiseProgramComment": the praise record, the comment and the user who
 * praised. All three are fixed at construction and added through ActionRequest.addToParames.
 */
package com.talrizo.core.praise;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;
import com.talrizo.core.bean.EntryBean;

public class ThankPraiseProgramCommentRequest extends SnsPlainAction {
    /**
     * Package-private fields, so other code in this package can set them before the parameters are
     * built.
     */
    long praiseProgramCommentId;
    long commentId;
    /**
     * No validation applies; 0 or negative values reach the parameters as given.
     */
    long whoPraiseId;

    public ThankPraiseProgramCommentRequest(Context context, long praiseProgramCommentId, long commentId, long whoPraiseId) {
        super(context);
        this.praiseProgramCommentId = praiseProgramCommentId;
        this.commentId = commentId;
        this.whoPraiseId = whoPraiseId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {

        // The longs are written as decimal text, so ids 18, 6 and 2 give "18", "6" and "2" under
        // their respective keys.
        ActionRequest.addToParames(paramsBuffer, "praise_program_comment_id", ""+praiseProgramCommentId);
        ActionRequest.addToParames(paramsBuffer, "comment_id", ""+commentId);
        ActionRequest.addToParames(paramsBuffer, "who_praise_id", ""+whoPraiseId);

    }

    @Override
    public String getSubUrl() {
        return "/thankPraiseProgramComment";
    }
}
