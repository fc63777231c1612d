/*
 * Builds a /bindMobile request from a mobile number and a code, plus an activity id and a password
 * that are sent only when they are given.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class BindMobile extends ServiceRequestWithCache {

	private String mobile;
	private String code;
	private Long activityId;
	private String password;

	public BindMobile(Context context, String mobile, String code,Long activityId,String password) {
		super(context);
		this.mobile = mobile;
		this.code = code;
		this.activityId = activityId;
		this.password =password;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		ActionRequest.addToParames(params, "mobile", mobile);
		ActionRequest.addToParames(params, "code", code);
		// A null activityId leaves "activity_id" out, while 42L is sent as the text "42" through
		// string concatenation.
		if (activityId != null) {
			ActionRequest.addToParames(params, "activity_id", activityId + "");
		}
		// Only a non-null password is sent, and appending "" leaves its text unchanged.
		if(password !=null){
			ActionRequest.addToParames(params, "password", password + "");
		}
	}

	@Override
	public String getSubUrl() {
		return "/bindMobile";
	}
}
