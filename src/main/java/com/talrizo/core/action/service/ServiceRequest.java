package com.talrizo.core.action.service;

import android.content.Context;

import com.talrizo.core.api.AuthWhitelist;
import com.talrizo.core.base.BaseActionRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract class ServiceRequest extends BaseActionRequest {

	/**
	 * getSubUrl() runs inside this constructor, before subclass fields are set, so subclasses must
	 * return a constant sub-URL.
	 */
	public ServiceRequest(Context context) {
		super(context);
		// requests listed for auth go to the auth service, all others to the user service
		if (AuthWhitelist.userToAuth(getSubUrl())) {
			this.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceAuth());
		} else {
			this.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceUser());
		}
	}
}
