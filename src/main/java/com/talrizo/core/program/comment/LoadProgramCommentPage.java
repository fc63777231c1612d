/*
 * Builds a request for one numbered page of program comments. Page index and page size are always
 * sent. The program id and the hot value are nullable, and each is omitted when null.
 */
package com.talrizo.core.program.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadProgramCommentPage extends SnsPlainAction {
	
	private int pageIndex;
	private int pageSize;
	private Integer programId;
	private String hot;

	public LoadProgramCommentPage(Context context, Integer programId, int pageIndex, int pageSize, String hot) {
		super(context);
		this.programId = programId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.hot = hot;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	// With programId null, page 2, size 10 and hot "1", the set gets page_index "2", page_size
    	// "10" and hot "1", and no program_id.
    	if(this.programId != null) {
    		paramSet.add(new EntryBean<String, String>("program_id", this.programId + ""));
    	}
    	paramSet.add(new EntryBean<String, String>("page_index", pageIndex + ""));
    	paramSet.add(new EntryBean<String, String>("page_size", pageSize + ""));
    	if(this.hot != null) {
    		paramSet.add(new EntryBean<String, String>("hot", hot));
    	}
    }
    
    @Override
    public String getSubUrl() {
    	return "/loadProgramCommentPage";
    }

}
