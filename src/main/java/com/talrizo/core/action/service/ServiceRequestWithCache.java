package com.talrizo.core.action.service;

import android.content.Context;

import com.talrizo.core.api.AuthWhitelist;
import com.talrizo.core.base.FormRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract class ServiceRequestWithCache extends FormRequest {

	/**
	 * Routing matches ServiceRequest. getSubUrl() is called before subclass fields are assigned,
	 * so it must not depend on them.
	 */
	public ServiceRequestWithCache(Context context) {
		super(context);
		// requests listed for auth go to the auth service, all others to the user service
		if (AuthWhitelist.userToAuth(getSubUrl())) {
			this.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceAuth());
		} else {
			this.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceUser());
		}
	}
}
