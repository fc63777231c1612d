/*
 * Sends a count to /loadRecommendUsers through the plain service request base, which routes by
 * path to the auth or user service.
 */
package com.talrizo.core.action.social.follow;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 *  加载推荐用户列表
 */
public class LoadRecommendUsers extends ServiceRequest {

	int count;
	
	public LoadRecommendUsers(Context context, int count) {
		super(context);
		this.count = count;
	}


	/**
	 * Read by the parent constructor before count is set, so it must stay constant.
	 */
	@Override
	public String getSubUrl() {
		return "/loadRecommendUsers";
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		ActionRequest.addToParames(paramList, "count", "" + count);
	}

}
