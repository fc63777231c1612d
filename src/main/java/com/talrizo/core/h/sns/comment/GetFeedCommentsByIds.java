/*
 * Looks up several feed comments at once by posting each id as a repeated "id" param to
 * /getFeedCommentByIds.
 */
package com.talrizo.core.h.sns.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class GetFeedCommentsByIds  extends SnsBaseAction {

    Collection<Long> commentIds;

    public GetFeedCommentsByIds(Context context, Collection<Long> commentIds) {
        super(context);
        this.commentIds = commentIds;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null collection sends no ids; each element must be non-null, since longValue() is
        // called on it, e.g. [3, 8] gives id=3 and id=8.
        if(commentIds != null) {
            for(Long commentId:commentIds) {
                ActionRequest.addToParames(params, "id", commentId.longValue()+"");
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/getFeedCommentByIds";
    }
}
