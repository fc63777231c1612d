/*
 * Builds a request for several info comments at once, adding each id from the given collection as
 * its own repeated "id" entry.
 */
package com.talrizo.core.info.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class GetInfoCommentByIds extends SnsBaseAction {
	
	Collection<Long> ids;
	
	public GetInfoCommentByIds(Context context, Collection<Long> ids) {
		super(context);
		this.ids = ids;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	// A null collection adds no id at all. Each element is unboxed to long, so a null element
    	// throws NullPointerException.
    	if(this.ids != null) {
			for(long id : this.ids) {
				ActionRequest.addToParames(paramSet, "id", id+"");
			}
		}
    }
    
    @Override
    public String getSubUrl() {
    	return "/getInfoCommentByIds";
    }

}
