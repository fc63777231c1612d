/*
 * Withdraws a praise on a topic comment by sending the comment id to /cancelPraiseTopicComment.
 */
package com.talrizo.core.request.topiccomment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class CancelCommentPraiseRequest extends SnsPlainAction{
	
	/**
	 * Package-private. It is set once from the constructor's id argument.
	 */
	long commentId;
	

	public CancelCommentPraiseRequest(Context context, long id) {
		super(context);
		this.commentId = id;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		
		// The key is the generic id, not comment_id, so comment 88 is sent as id=88.
		ActionRequest.addToParames(params, "id", commentId + "");
	}

	@Override
	public String getSubUrl() {
		return "/cancelPraiseTopicComment";
	}

}
