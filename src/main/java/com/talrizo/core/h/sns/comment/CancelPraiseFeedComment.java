/*
 * Posts to /cancelPraiseFeedComment with a single param: the comment id, sent under the key "id"
 * as a decimal string.
 */
package com.talrizo.core.h.sns.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class CancelPraiseFeedComment extends SnsPlainAction {
    private long commentId;

    public CancelPraiseFeedComment(Context context, long commentId) {
        super(context);
        this.commentId = commentId;

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params,  "id", this.commentId + "");
    }

    @Override
    public String getSubUrl() {
        return "/cancelPraiseFeedComment";
    }


}
