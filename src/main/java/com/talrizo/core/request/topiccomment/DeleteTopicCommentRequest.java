/*
 * Deletes a topic comment by sending the comment id and its topic id to /delGroupTopicComment.
 */
package com.talrizo.core.request.topiccomment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class DeleteTopicCommentRequest extends SnsPlainAction {
	
	private long commentId;
	private long topicId;

	/**
	 * The constructor takes topicId first and commentId second, so callers that swap the two longs
	 * still compile but send the wrong ids.
	 */
	public DeleteTopicCommentRequest(Context context, long topicId, long commentId) {
		super(context);
		this.commentId = commentId;
		this.topicId = topicId;
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// For topic 10 and comment 77 this sends comment_id=77 and topic_id=10.
		ActionRequest.addToParames(params, "comment_id", ""+this.commentId);
		ActionRequest.addToParames(params, "topic_id", ""+this.topicId);
	}

	@Override
	public String getSubUrl() {
		return "/delGroupTopicComment";
	}

}
