/*
 * Builds a request for the stats of several programs, adding one entry per id in the collection.
 */
package com.talrizo.core.program.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Collection;
import java.util.Set;

public class GetProgramStats extends SnsBaseAction {
	private Collection<Integer> ids;
	
	public GetProgramStats(Context context, Collection<Integer> ids) {
		super(context);
		this.ids = ids;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	// The key here is "id", not "program_id" as in GetProgramStat. A null collection adds
    	// nothing, and a null element throws NullPointerException when unboxed to int.
    	if(this.ids != null) {
			for(int id : this.ids) {
				paramSet.add(new EntryBean<String, String>("id", id + ""));
			}
		}
    }
    
    @Override
    public String getSubUrl() {
    	return "/getProgramStats";
    }
}
