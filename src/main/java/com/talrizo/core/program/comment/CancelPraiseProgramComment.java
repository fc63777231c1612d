/*
 * Builds a request that withdraws a praise from a program comment. It sends only the id, as
 * decimal text, to the fixed path returned by getSubUrl.
 */
package com.talrizo.core.program.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class CancelPraiseProgramComment extends SnsPlainAction {

	private long id;

	public CancelPraiseProgramComment(Context context, long id) {
		super(context);
		this.id = id;
	}

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	// No program id is sent, unlike PraiseProgramComment, so this id is the only parameter.
    	ActionRequest.addToParames(paramSet, "id", id+"");
    }

	@Override
	public String getSubUrl() {
		return "/cancelPraiseProgramComment";
	}
}
