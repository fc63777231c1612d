/*
 * Builds a /mobileRegister request from a mobile number, a password and a code. It adds an
 * activity id only when the five-argument constructor supplies a non-null one.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class MobileRegister extends ServiceRequestWithCache {
	private String mobile;
	private String password;
	private String code;

	public MobileRegister(Context context, String mobile, String password, String code) {
		super(context);
		this.mobile = mobile;
		this.password = password;
		this.code = code;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// These three values are added straight to the set with no null check.
		params.add(new EntryBean<String, String>("mobile", mobile));
		params.add(new EntryBean<String, String>("password", password));
		params.add(new EntryBean<String, String>("code", code));
		if (activityId != null) {
			ActionRequest.addToParames(params, "activity_id", activityId+"");
		}
	}
	
	@Override
	public String getSubUrl() {
		return "/mobileRegister";
	}

	private Long activityId;
	
	/**
	 * Delegates to the four-argument constructor and then sets activityId. The shorter constructor
	 * leaves activityId null, so activity_id is omitted.
	 */
	public MobileRegister(Context context, String mobile, String password, String code, Long activityId) {
		this(context,mobile,password,code);
		this.activityId = activityId;
	}
	
	
}
