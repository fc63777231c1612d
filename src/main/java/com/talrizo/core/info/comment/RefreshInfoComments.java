/*
 * Builds a request for an info item's comments that sends only info_id and page_size. Unlike
 * LoadMoreInfoComments, it carries no last_id.
 */
package com.talrizo.core.info.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RefreshInfoComments extends SnsBaseAction {

	private int infoId;
	private int pageSize;
	
	public RefreshInfoComments(Context context, int infoId, int pageSize) {
		super(context);
		this.infoId = infoId;
		this.pageSize = pageSize;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	paramSet.add(new EntryBean<String, String>("info_id", this.infoId +""));
    	// pageSize is sent as given, with no range check here, so 0 or -5 goes out as "0" or "-5".
    	paramSet.add(new EntryBean<String, String>("page_size", this.pageSize +""));
    }
    
    @Override
    public String getSubUrl() {
    	return "/refreshInfoComments";
    }

}
