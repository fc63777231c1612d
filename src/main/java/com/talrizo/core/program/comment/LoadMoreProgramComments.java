/*
 * Builds a request for more comments of a program. It always sends the program id, the page size
 * and lastId, as decimal text.
 */
package com.talrizo.core.program.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadMoreProgramComments extends SnsBaseAction {

	private int programId;
	/**
	 * Sent unchanged as last_id. There is no page index, so last_id and page_size are the only
	 * paging parameters.
	 */
	private long lastId;
	private int pageSize;
	
	public LoadMoreProgramComments(Context context, int programId, long lastId, int pageSize) {
		super(context);
		this.programId = programId;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	paramSet.add(new EntryBean<String, String>("program_id", this.programId +""));
    	paramSet.add(new EntryBean<String, String>("page_size", this.pageSize +""));
    	paramSet.add(new EntryBean<String, String>("last_id", this.lastId +""));
    }
    
    @Override
    public String getSubUrl() {
    	return "/loadMoreProgramComments";
    }

}
