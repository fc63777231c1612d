/*
 * Builds a /changePassword request that sends a new password and a code, along with whichever of
 * mobile or email is filled in.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class ChangePassword extends ServiceRequestWithCache {
	private String mobile;
	private String email;
	private String password;
	private String code;

	public ChangePassword(Context context, String mobile, String email, String password, String code) {
		super(context);
		this.mobile = mobile;
		this.email = email;
		this.password = password;
		this.code = code;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Because of trim(), a blank value such as "  " counts as empty and is skipped, while a
		// non-blank value is sent untrimmed.
		if (mobile != null && mobile.trim().length() > 0) {
			params.add(new EntryBean<String, String>("mobile", mobile));
		}
		if (email != null && email.trim().length() > 0) {
			params.add(new EntryBean<String, String>("email", email));
		}
		// The password and the code are added with no null or blank check.
		params.add(new EntryBean<String, String>("password", password));
		params.add(new EntryBean<String, String>("code", code));
	}
	
	@Override
	public String getSubUrl() {
		return "/changePassword";
	}
}
