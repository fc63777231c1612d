/*
 * Builds the parameters for the first page of a feed at /refreshUserFeed; unlike the load-more
 * request it carries no last_id. The three constructors set different subsets of fields, and
 * prepareParams adds only those that are non-null or true, with page_size always sent.
 */
package com.talrizo.core.action.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RefreshUserFeed extends SnsBaseAction {
	private Long userId;
	private int pageSize;
	private Boolean photoOnly;
	private Boolean elite;
	private String key;
	private Integer type;
	
	public RefreshUserFeed(Context context, Long userId, int pageSize, Boolean photoOnly, Boolean elite, String key) {
		super(context);
		this.userId = userId;
		this.pageSize = pageSize;
		this.photoOnly = photoOnly;
		this.elite = elite;
		this.key = key;
	}
	/**
	 * Typed variant: photoOnly, elite and key stay null, so no filter flags are sent.
	 */
	public RefreshUserFeed(Context context, Long userId, int pageSize, Integer type) {
		super(context);
		this.userId = userId;
		this.pageSize = pageSize;
		this.type = type;
	}
	
	/**
	 * No user id: user_id is omitted and the request is scoped by type alone.
	 */
	public RefreshUserFeed(Context context, int pageSize, Integer type) {
		super(context);
		this.pageSize = pageSize;
		this.type = type;
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		if(userId != null)
			params.add(new EntryBean<String, String>("user_id", ""+userId));
		params.add(new EntryBean<String, String>("page_size", ""+pageSize));
		// photo_only and elite go out as "1" only when the flag is true; null and false both leave
		// the key out.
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
		return "/refreshUserFeed";
	}

	
}
