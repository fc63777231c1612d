/*
 * Builds a request for more comments of an info item. It sends the info id, the page size and
 * lastId, all as decimal text, and none of them is optional.
 */
package com.talrizo.core.info.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadMoreInfoComments extends SnsBaseAction {

	private int infoId;
	/**
	 * Sent unchanged as last_id. This request has no page index, so last_id and page_size are the
	 * only paging parameters.
	 */
	private long lastId;
	private int pageSize;
	
	public LoadMoreInfoComments(Context context, int infoId, long lastId, int pageSize) {
		super(context);
		this.infoId = infoId;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	paramSet.add(new EntryBean<String, String>("info_id", this.infoId +""));
    	paramSet.add(new EntryBean<String, String>("page_size", this.pageSize +""));
    	paramSet.add(new EntryBean<String, String>("last_id", this.lastId +""));
    }
    
    @Override
    public String getSubUrl() {
    	return "/loadMoreInfoComments";
    }

}
