/*
 * Builds a request that deletes one program comment. It always sends both the comment id and the
 * program id as decimal text, to the path returned by getSubUrl.
 */
package com.talrizo.core.program.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class DelProgramComment extends SnsPlainAction {

	private int programId;
	private long commentId;

	public DelProgramComment(Context context, int programId, long commentId) {
		super(context);
		this.commentId = commentId;
		this.programId = programId;
	}

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	// comment_id is added before program_id, and neither field is optional.
    	ActionRequest.addToParames(paramSet, "comment_id", commentId+"");
    	ActionRequest.addToParames(paramSet, "program_id", programId+"");
    }

	@Override
	public String getSubUrl() {
		return "/delProgramComment";
	}
}
