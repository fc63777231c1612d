/*
 * Marks a request as GET; Action2 then appends a common request's params to the URL query.
 */
package com.talrizo.core.network;

import android.content.Context;

import com.talrizo.core.network.action.HttpRequest;

public abstract class HttpGetRequest extends HttpRequest {

	public HttpGetRequest(Context context) {
		super(context);
	}

}
