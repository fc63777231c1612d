/*
 * Builds a request that praises one comment on an info item. It sends the info id, the comment id
 * and commentUserId, each as decimal text.
 */
package com.talrizo.core.info.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class PraiseInfoComment extends SnsPlainAction {

	private int infoId;
	private long commentId;
	long commentUserId;

	public PraiseInfoComment(Context context, int infoId, long commentId, long commentUserId) {
		super(context);
		this.infoId = infoId;
		this.commentId = commentId;
		this.commentUserId = commentUserId;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	ActionRequest.addToParames(paramSet, "info_id", infoId+"");
    	// The comment id goes under the key "id", not "comment_id" as in DelInfoComment, so the
    	// two requests name the same value differently.
    	ActionRequest.addToParames(paramSet, "id", commentId+"");
    	ActionRequest.addToParames(paramSet, "comment_user_id", commentUserId+"");
    }

	@Override
	public String getSubUrl() {
		return "/praiseInfoComment";
	}
}
