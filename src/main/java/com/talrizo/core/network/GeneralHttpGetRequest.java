/*
 * Wraps a fixed, caller-supplied URL as a GET request. getUrl returns the URL unchanged and no
 * params are added. isCommonRequest returns false, so Action2 appends no query string.
 */
package com.talrizo.core.network;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GeneralHttpGetRequest extends HttpGetRequest {
	String url;
	public GeneralHttpGetRequest(Context context, String url) {
		super(context);
		this.url = url;
	}
	
	@Override
	public String getSubUrl() {
		return null;
	}

	@Override
	protected String getUrl() {
		return url;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		
	}

	@Override
	public boolean isCommonRequest() {
		return false;
	}

}
