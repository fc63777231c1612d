/*
 * Builds a request that deletes one comment. It sends the comment id and the id of its info item,
 * both as decimal text, to the path returned by getSubUrl.
 */
package com.talrizo.core.info.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class DelInfoComment extends SnsPlainAction {

	private int infoId;
	private long commentId;

	public DelInfoComment(Context context, int infoId, long commentId) {
		super(context);
		this.commentId = commentId;
		this.infoId = infoId;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	// Both ids are always sent, because this request has no optional field.
    	ActionRequest.addToParames(paramSet, "comment_id", commentId+"");
    	ActionRequest.addToParames(paramSet, "info_id", infoId+"");
    }

	@Override
	public String getSubUrl() {
		return "/delInfoComment";
	}
}
