/*
 * Builds a request for the stats of one info item, sending only its id as info_id; for example, 12
 * is sent as "12".
 */
package com.talrizo.core.info.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetInfoStat extends SnsBaseAction {
	/**
	 * Set once in the constructor and read only by prepareParams.
	 */
	private int infoId;
	
	public GetInfoStat(Context context, int infoId) {
		super(context);
		this.infoId = infoId;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	paramSet.add(new EntryBean<String, String>("info_id", infoId + ""));
    }
    
    @Override
    public String getSubUrl() {
    	return "/getInfoStat";
    }
}
