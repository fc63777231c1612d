/*
 * Fetches a single topic from "/getTopicById" and sends the id under the plain key "id".
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class GetTopicByIdRequest extends BaseSnsGetRequest {

	private long id;

	public GetTopicByIdRequest(Context context, long id) {
		super(context);
		this.id = id;
	}

	@Override
	public String getSubUrl() {
		return "/getTopicById";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A primitive id, so the pair is always sent; an id of 5 gives id="5".
		params.add(new EntryBean<String, String>("id", "" + id));
	}

}
