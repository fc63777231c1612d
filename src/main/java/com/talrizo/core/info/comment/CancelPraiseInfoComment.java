/*
 * Builds a request that withdraws a praise from an info comment: prepareParams puts the single id
 * into the parameter set, and getSubUrl returns the fixed endpoint path.
 */
package com.talrizo.core.info.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class CancelPraiseInfoComment extends SnsPlainAction {

	private long id;

	public CancelPraiseInfoComment(Context context, long id) {
		super(context);
		this.id = id;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	// The id is the only parameter and is sent as decimal text, so 1234 becomes "1234".
    	ActionRequest.addToParames(paramSet, "id", id+"");
    }

	@Override
	public String getSubUrl() {
		return "/cancelPraiseInfoComment";
	}
}
