/*
 * Holds a reply's raw body and status code, set only by same-package code; exactly 200 counts as
 * success.
 */
package com.talrizo.core.network.action;

public class ActionResponse {
	protected byte[] body;
	protected int statusCode;

	public byte[] getBody() {
		return body;
	}

	public String getBodyString() {
		// Stays null if body is null or cannot be decoded.
		String str=null;
		try {
			str = new String(body, "UTF-8");
		}catch(Exception ex){
		}
		return str;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isSuccess() {
		return statusCode==200;
	}

	void setResponse(byte[] body) {
		this.body = body;
	}

	void setStatus(int code) {
		this.statusCode = code;
	}
}
