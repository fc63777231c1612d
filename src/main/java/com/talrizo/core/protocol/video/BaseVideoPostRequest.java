/*
 * Base class for POST requests to the video service; the base URL is read from the current server
 * once, in the constructor.
 */
package com.talrizo.core.protocol.video;

import android.content.Context;

import com.talrizo.core.business.server.ServerManager;
import com.talrizo.core.network.HttpPostRequest;

public abstract class BaseVideoPostRequest extends HttpPostRequest {

	public BaseVideoPostRequest(Context context) {
		super(context);
		setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceVideo());
	}

}
