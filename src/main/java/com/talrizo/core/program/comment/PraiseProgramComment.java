/*
 * Builds a request that praises one program comment. It sends the program id, the comment id and
 * commentUserId, each as decimal text.
 */
package com.talrizo.core.program.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class PraiseProgramComment extends SnsPlainAction {

	/**
	 * Held as a long here, while the other program requests take the program id as an int.
	 */
	private long programId;
	private long commentId;
	private long commentUserId;

	public PraiseProgramComment(Context context, long programId, long commentId, long commentUserId) {
		super(context);
		this.programId = programId;
		this.commentId = commentId;
		this.commentUserId = commentUserId;
	}

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	ActionRequest.addToParames(paramSet, "program_id", programId+"");
    	// The comment id goes under the key "id", not "comment_id" as in DelProgramComment.
    	ActionRequest.addToParames(paramSet, "id", commentId+"");
    	ActionRequest.addToParames(paramSet, "comment_user_id", commentUserId+"");
    }

	@Override
	public String getSubUrl() {
		return "/praiseProgramComment";
	}
}
