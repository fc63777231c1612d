/*
 * Posts a caller-given parameter list to a fixed URL, bypassing the join of base and sub URL.
 * isCommonRequest false only changes how Action2 builds a GET query, so these params are still
 * sent form-encoded in the body.
 */
package com.talrizo.core.network;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;

import java.util.List;
import java.util.Set;

public class GeneralHttpPostRequest extends HttpPostRequest {
	String url;
	List<EntryBean<String, String>> params;
	public GeneralHttpPostRequest(Context context, String url, List<EntryBean<String, String>> params) {
		super(context);
		this.url = url;
		this.params = params;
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
		if(params != null) params.addAll(this.params);
	}

	@Override
	public boolean isCommonRequest() {
		return false;
	}
}
