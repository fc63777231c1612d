/*
 * Builds a request for several program comments at once. Each id in the given collection becomes
 * its own repeated "id" entry.
 */
package com.talrizo.core.program.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class GetProgramCommentByIds extends SnsBaseAction {
	
	Collection<Long> ids;
	
	public GetProgramCommentByIds(Context context, Collection<Long> ids) {
		super(context);
		this.ids = ids;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	// A null collection sends no id. Each element is unboxed to long, so a null element throws
    	// NullPointerException.
    	if(this.ids != null) {
			for(long id : this.ids) {
				ActionRequest.addToParames(paramSet, "id", id+"");
			}
		}
    }
    
    @Override
    public String getSubUrl() {
    	return "/getProgramCommentByIds";
    }

}
