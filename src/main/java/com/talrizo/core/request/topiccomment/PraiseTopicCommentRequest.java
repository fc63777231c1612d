/*
 * Praises a topic comment by sending its topic id, comment id and the comment author's id to
 * /praiseTopicComment.
 */
package com.talrizo.core.request.topiccomment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class PraiseTopicCommentRequest extends SnsPlainAction{
	
	
	private long topicId;
	private long commentId;
	/**
	 * The id of the user who wrote the comment, which the caller must supply; it is sent as
	 * comment_user_id.
	 */
	private long commentUserId;
	

	public PraiseTopicCommentRequest(Context context, long topicId, long commentId, long commentUserId) {
		super(context);
		this.topicId = topicId;
		this.commentId = commentId;
		this.commentUserId = commentUserId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		ActionRequest.addToParames(params, "topic_id", "" + topicId);
		// The comment id goes under the generic key id, matching CancelCommentPraiseRequest. For
		// topic 10, comment 77 and author 15 this sends topic_id=10, id=77 and comment_user_id=15.
		ActionRequest.addToParames(params, "id", commentId + "");
		ActionRequest.addToParames(params, "comment_user_id", "" + commentUserId);
	}

	@Override
	public String getSubUrl() {
		return "/praiseTopicComment";
	}

}
