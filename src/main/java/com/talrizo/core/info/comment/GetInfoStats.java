/*
 * Builds a request for the stats of several info items, adding one info_id entry for each id in
 * the collection.
 */
package com.talrizo.core.info.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Collection;
import java.util.Set;

public class GetInfoStats extends SnsBaseAction {
	private Collection<Integer> infoIds;
	
	public GetInfoStats(Context context, Collection<Integer> infoIds) {
		super(context);
		this.infoIds = infoIds;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	// A null collection adds nothing. The loop variable stays an Integer, so a null element is
    	// sent as the text "null" instead of failing.
    	if(this.infoIds != null) {
			for(Integer id : this.infoIds) {
				paramSet.add(new EntryBean<String, String>("info_id", id + ""));
			}
		}
    }
    
    @Override
    public String getSubUrl() {
    	return "/getInfoStats";
    }
}
