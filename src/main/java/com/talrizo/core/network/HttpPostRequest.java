package com.talrizo.core.network;

import android.content.Context;

import com.talrizo.core.network.action.HttpRequest;

/**
 * Action2 writes the encoded params of these requests as the body, or a binary request's bytes.
 */
public abstract class HttpPostRequest extends HttpRequest {

	public HttpPostRequest(Context context) {
		super(context);
	}

	/**
	 * Default form encoding, which matches the key=value&... body that Action2 writes.
	 */
	public String getContentType() {
		return "application/x-www-form-urlencoded";
	}
}
