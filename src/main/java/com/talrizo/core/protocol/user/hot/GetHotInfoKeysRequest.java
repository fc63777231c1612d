/*
 * Builds a GET request to "/getHotInfoKeys" on the user service.
 */
package com.talrizo.core.protocol.user.hot;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class GetHotInfoKeysRequest extends BaseUserGetRequest {

	public GetHotInfoKeysRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/getHotInfoKeys";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

}
