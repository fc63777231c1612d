/*
 * Posts new content to a group through "/publishGroupTopic". The group id is always sent, and the
 * content only when it is not null.
 */
package com.talrizo.core.network.group.topic;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class PublishGroupTopic extends SnsPlainAction {

	private long groupId;
	private String content;

	public PublishGroupTopic(Context context, long groupId, String content) {
		super(context);
		this.groupId = groupId;
		this.content = content;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("group_id", "" + this.groupId));
		// A null content sends no "content" key, but an empty string is still sent as an empty
		// value.
		if (this.content != null)
			params.add(new EntryBean<String, String>("content", this.content));
	}

	@Override
	public String getSubUrl() {
		return "/publishGroupTopic";
	}
}
