/*
 * Builds the request for the /getDakaToken endpoint, identified by one program id and one program
 * daily id. It overrides the parameter and sub-URL hooks of SnsPlainAction.
 */
package com.talrizo.core.request.daka;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetDakaTokenRequest extends SnsPlainAction{
	
	private int programId;
	private int programDailyId;
	

	public GetDakaTokenRequest(Context context, int programId,
			int programDailyId) {
		super(context);
		this.programId = programId;
		this.programDailyId = programDailyId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		
		// Both ints are sent as decimal text under snake_case keys, so programId 7 and
		// programDailyId 12 become program_id=7 and program_daily_id=12.
		params.add(new EntryBean<String, String>("program_id", ""+programId));
		params.add(new EntryBean<String, String>("program_daily_id", ""+programDailyId));
		
	}

	@Override
	public String getSubUrl() {
		return "/getDakaToken";
	}

}
