package com.talrizo.core.network;

import android.content.Context;

/**
 * POST request that holds a raw byte array, sent as the body under application/octet-stream
 * instead of the form-encoded default.
 */
public abstract class BinaryHttpPostRequest extends HttpPostRequest {

    protected byte[] data;

	public byte[] getData() {
		return data;
	}

	public BinaryHttpPostRequest(Context context, byte[] data) {
		super(context);
		this.data = data;
	}

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

}
