/*
 * Queries /needSubmitCampDetail through the plain service request base, sending no parameters of
 * its own.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class NeedSubmitCampDetail extends ServiceRequest {

	public NeedSubmitCampDetail(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/needSubmitCampDetail";
	}

	/**
	 * Adds nothing; the path alone defines the request.
	 */
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
	}

}
