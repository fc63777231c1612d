/*
 * Builds a GET request to the SNS /getFeedCommentByIds endpoint that sends one id parameter per
 * comment id in the list, so several comments can be requested in one call.
 */
package com.talrizo.core.protocol.sns.comment.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GetFeedCommentByIdsRequest extends BaseSnsGetRequest {
    List<Long> ids;

    public GetFeedCommentByIdsRequest(Context activity, List<Long> ids) {
	super(activity);
	this.ids = ids;
    }

    @Override
    public String getSubUrl() {
	return "/getFeedCommentByIds";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
	// A null list sends no ids.
	if (this.ids != null) {
	    Iterator<Long> i =this.ids.iterator();
	    while( i.hasNext()) {
		// Unboxing here throws NullPointerException if an element is null; ids [4, 9] give two
		// entries keyed "id".
		long id = i.next();
		addToParames(params, "id", "" + id);
	    }
	}
    }

}
