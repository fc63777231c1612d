/*
 * Posts one user id to "/recoverFavInfo", the counterpart of the favourite-info backup request.
 */
package com.talrizo.core.protocol.user.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class RecoverFavInfoRequest extends BaseUserPostRequest {

	private long userId;
	
	public RecoverFavInfoRequest(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getSubUrl() {
		return "/recoverFavInfo";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("user_id", "" + userId));
	}

	
}
