/*
 * Gives every GET request built on it the user-service base URL of the server that ServerManager
 * reports as current.
 */
package com.talrizo.core.protocol.user;

import android.content.Context;

import com.talrizo.core.business.server.ServerManager;
import com.talrizo.core.network.HttpGetRequest;

public abstract class BaseUserGetRequest extends HttpGetRequest {

	public BaseUserGetRequest(Context context) {
		super(context);
		// Read once here, so each request keeps the server that was current when it was built.
		setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceUser());
	}
}
