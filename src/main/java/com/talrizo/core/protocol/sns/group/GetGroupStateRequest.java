/*
 * Asks the "/getGroupStat" sub-URL about one group and sends the id fixed at construction as the
 * group_id parameter.
 */
package com.talrizo.core.protocol.sns.group;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class GetGroupStateRequest extends BaseSnsGetRequest {

	private long groupId;

	public GetGroupStateRequest(Context context, long groupId) {
		super(context);
		this.groupId = groupId;
	}

	@Override
	public String getSubUrl() {
		return "/getGroupStat";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The primitive id is concatenated into a string, so a groupId of 42 becomes the pair
		// group_id="42", and 0 is still sent.
		params.add(new EntryBean<String, String>("group_id", "" + groupId));
	}

}
