/*
 * Queries the same "/getGroupStat" sub-URL as the single-group request, but adds one group_id pair
 * for each id in the list given at construction.
 */
package com.talrizo.core.protocol.sns.group;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.List;
import java.util.Set;

public class GetGroupStatesRequest extends BaseSnsGetRequest {

	private List<Long> groupIds;

	public GetGroupStatesRequest(Context context, List<Long> groupIds) {
		super(context);
		this.groupIds = groupIds;
	}

	@Override
	public String getSubUrl() {
		return "/getGroupStat";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null list or an empty list adds no pairs, so the request then carries no group_id at
		// all.
		if(groupIds!=null){
			for(Long id:groupIds){
				// Each id is converted with toString, so a null element in the list throws
				// NullPointerException here.
				params.add(new EntryBean<String, String>("group_id", id.toString()));
			}
		}
	}
}
