/*
 * Requests several topic comments in one call to /getGroupTopicCommentByIds, repeating the id key
 * once for each comment id.
 */
package com.talrizo.core.request.topiccomment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class GetTopicCommentsByIdsRequest extends SnsBaseAction {

	/**
	 * Held by reference and only read when prepareParams runs.
	 */
	private Collection<Long> commentIds;

	public GetTopicCommentsByIdsRequest(Context context,
			Collection<Long> commentIds) {
		super(context);
		this.commentIds = commentIds;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null collection adds nothing and does not fail. For ids 5 and 6 the loop adds id=5 and
		// id=6.
		if (commentIds != null) {
			for (Long id : commentIds) {
				ActionRequest.addToParames(params, "id", id + "");
			}
		}
	}

	@Override
	public String getSubUrl() {
		return "/getGroupTopicCommentByIds";
	}

}
