/*
 * Builds a ServiceRequestWithCache request for "/queryLatestInfoChange" that carries no
 * parameters.
 */
package com.talrizo.core.h.j.startup;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class QueryLatestInfoChangeAction extends ServiceRequestWithCache {
	public QueryLatestInfoChangeAction(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/queryLatestInfoChange";
	}

	/**
	 * Empty on purpose: this request adds nothing to the parameter set.
	 */
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

	}
}
