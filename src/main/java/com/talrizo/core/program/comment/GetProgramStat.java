/*
 * Builds a request for the stats of one program, sending only its id as program_id; for example, 8
 * is sent as "8".
 */
package com.talrizo.core.program.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetProgramStat extends SnsBaseAction {
	/**
	 * Set once in the constructor and read only by prepareParams.
	 */
	private int programId;
	
	public GetProgramStat(Context context, int programId) {
		super(context);
		this.programId = programId;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	paramSet.add(new EntryBean<String, String>("program_id", programId + ""));
    }
    
    @Override
    public String getSubUrl() {
    	return "/getProgramStat";
    }
}
