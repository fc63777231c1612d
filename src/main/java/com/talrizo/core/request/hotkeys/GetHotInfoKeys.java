/*
 * Requests /getHotInfoKeys with an empty parameter set, extending ServiceRequest rather than the
 * cached variant that most requests here use.
 */
package com.talrizo.core.request.hotkeys;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetHotInfoKeys extends ServiceRequest {

	public GetHotInfoKeys(Context context) {
		super(context);
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}
	
	@Override
	public String getSubUrl() {
		return "/getHotInfoKeys";
	}

}
