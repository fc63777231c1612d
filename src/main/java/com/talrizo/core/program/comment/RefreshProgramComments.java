/*
 * Builds a request for a program's comments that sends only program_id and page_size. Unlike
 * LoadMoreProgramComments, it carries no last_id.
 */
package com.talrizo.core.program.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RefreshProgramComments extends SnsBaseAction {

	private int programId;
	private int pageSize;
	
	public RefreshProgramComments(Context context, int programId, int pageSize) {
		super(context);
		this.programId = programId;
		this.pageSize = pageSize;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	paramSet.add(new EntryBean<String, String>("program_id", this.programId +""));
    	// pageSize is sent as given, with no range check here, so 0 or a negative value goes out
    	// unchanged as text.
    	paramSet.add(new EntryBean<String, String>("page_size", this.pageSize +""));
    }
    
    @Override
    public String getSubUrl() {
    	return "/refreshProgramComments";
    }

}
