/*
 * Serves as the base for GET requests to the SNS service; its constructor takes the base URL from
 * the server that ServerManager reports as current.
 */
package com.talrizo.core.protocol.sns;

import android.content.Context;

import com.talrizo.core.business.server.ServerManager;
import com.talrizo.core.network.HttpGetRequest;

public abstract class BaseSnsGetRequest extends HttpGetRequest{

	public BaseSnsGetRequest(Context activity) {
		super(activity);
		// The current server is read once, at construction time.
		this.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceSns());
	}

}
