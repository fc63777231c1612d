/*
 * Requests one page of partake records for a user from /loadPartakeInfos, paged by index rather
 * than by a last id.
 */
package com.talrizo.core.action.partake;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadPartakeInfos extends SnsPlainAction {
	private long userId;
	private int pageIndex;
	private int pageSize;
	
	public LoadPartakeInfos(Context context, long userId, int pageIndex, int pageSize) {
		super(context);
		this.userId = userId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}


	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// All three values are passed in one call as name, value pairs, each sent unconditionally;
		// a zero user id or page index still goes out as "0".
		ActionRequest.addToParames(params,
				"user_id", ""+userId, 
				"page_index", ""+pageIndex, 
				"page_size", ""+pageSize);
	}
	
	
	@Override
	public String getSubUrl() {
		return "/loadPartakeInfos";
	}

}
