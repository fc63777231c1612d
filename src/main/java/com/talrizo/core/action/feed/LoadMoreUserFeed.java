/*
 * Builds the parameters for one paged request to the /loadMoreUserFeed sub-URL, continuing a feed
 * list from a given last id. Each constructor fills a different subset of the filter fields.
 * prepareParams sends only the fields that were set, so one class serves both a filtered per-user
 * query and a type-only query.
 */
package com.talrizo.core.action.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadMoreUserFeed extends SnsBaseAction {
	private Long userId;
	private int pageSize;
	private long lastId;
	/**
	 * Boxed flags: null and false are treated alike, and both leave the parameter out; only true
	 * sends "1".
	 */
	private Boolean photoOnly;
	private Boolean elite;
	private String key;
	private Integer type;
	
	public LoadMoreUserFeed(Context context, Long userId, long lastId, int pageSize, Boolean photoOnly, Boolean elite, String key) {
		super(context);
		this.userId = userId;
		this.pageSize = pageSize;
		this.lastId = lastId;
		this.photoOnly = photoOnly;
		this.elite = elite;
		this.key = key;
	}

	/**
	 * Leaves userId, photoOnly, elite and key null, so only page_size, last_id and type are sent.
	 */
	public LoadMoreUserFeed(Context context, int pageSize, long lastId, Integer type){
		super(context);
		this.pageSize = pageSize;
		this.lastId = lastId;
		this.type = type;
	}
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		if(userId != null)
			params.add(new EntryBean<String, String>("user_id", ""+userId));
		params.add(new EntryBean<String, String>("page_size", ""+pageSize));
		params.add(new EntryBean<String, String>("last_id", ""+lastId));
		if(photoOnly != null && photoOnly){
			params.add(new EntryBean<String, String>("photo_only", "1"));
		}
		if(elite != null && elite){
			params.add(new EntryBean<String, String>("elite", "1"));
		}
		if(key != null){
			params.add(new EntryBean<String, String>("key", key));
		}
		if(type!=null)
			ActionRequest.addToParames(params, "type", type+"");
	}

	
	@Override
	public String getSubUrl() {
		return "/loadMoreUserFeed";
	}

	
}
