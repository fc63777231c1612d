/*
 * Builds a request for one numbered page of info comments. Page index and page size are always
 * sent. The info id and the hot value are nullable, and each is left out when null.
 */
package com.talrizo.core.info.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadInfoCommentPage extends SnsPlainAction {
	
	private int pageIndex;
	private int pageSize;
	private Integer infoId;
	private String hot;

	public LoadInfoCommentPage(Context context, Integer infoId, int pageIndex, int pageSize, String hot) {
		super(context);
		this.infoId = infoId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.hot = hot;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	// With infoId 3, page 0, size 20 and hot null, the set gets info_id "3", page_index "0"
    	// and page_size "20", and no hot entry.
    	if(this.infoId != null) {
    		paramSet.add(new EntryBean<String, String>("info_id", this.infoId + ""));
    	}
    	paramSet.add(new EntryBean<String, String>("page_index", pageIndex + ""));
    	paramSet.add(new EntryBean<String, String>("page_size", pageSize + ""));
    	if(this.hot != null) {
    		paramSet.add(new EntryBean<String, String>("hot", hot));
    	}
    }
    
    @Override
    public String getSubUrl() {
    	return "/loadInfoCommentPage";
    }

}
