/*
 * Gives every POST request built on it the user-service base URL of the server that ServerManager
 * reports as current.
 */
package com.talrizo.core.protocol.user;

import android.content.Context;

import com.talrizo.core.business.server.ServerManager;
import com.talrizo.core.network.HttpPostRequest;

public abstract class BaseUserPostRequest extends HttpPostRequest {

	public BaseUserPostRequest(Context context) {
		super(context);
		// Read once here, so each request keeps the server that was current when it was built.
		setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceUser());
	}
}
