/*
 * Requests a further page of messages from /loadMoreMessages, filtered by zero or more message
 * types, after a given last id.
 */
package com.talrizo.core.action.message;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadMoreMessages extends SnsBaseAction {
	private int[] types;
	private long lastId;
	private int pageSize;
	
	public LoadMoreMessages(Context context, int[] types, long lastId, int pageSize) {
		super(context);
		this.types = types;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Each type becomes its own type parameter, so types {1, 3} add type=1 and type=3. A null
		// array adds none, and last_id and page_size are sent regardless.
		if(types != null){
			int n = types.length;
			for (int i = 0; i < n; i++) {
				int t = types[i];
				ActionRequest.addToParames(params, "type", ""+t);
			}
		}
		params.add(new EntryBean<String, String>("last_id", ""+lastId));
		params.add(new EntryBean<String, String>("page_size", ""+pageSize));
	}

	
	@Override
	public String getSubUrl() {
		return "/loadMoreMessages";
	}

	
}
