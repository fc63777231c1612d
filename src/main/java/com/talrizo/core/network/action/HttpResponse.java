/*
 * Carries one call's status and raw body. The setters are package-private, so only classes in this
 * package, such as Action2, fill it.
 */
package com.talrizo.core.network.action;

import java.net.HttpURLConnection;

public class HttpResponse {

	public static final int STATUS_OK = HttpURLConnection.HTTP_OK;
	public static final int STATUS_BAD_REQUEST = HttpURLConnection.HTTP_BAD_REQUEST;
	public static final int STATUS_INVALID_TOKEN = 405;
	public static final int STATUS_TOKEN_EXPIRE = 406;
	public static final int STATUS_BAD_SIGNATURE = 407;
	public static final int STATUS_ILLEGAL_ARGUMENTS = 408;
	public static final int STATUS_ZONE_ACCESS_DENIED = 430;
	public static final int STATUS_LOGIN_FROM_OTHER_DEVICE = 433;

	/**
	 * Lies outside the HTTP range; Action2 uses it for a failed attempt and retries while it
	 * holds.
	 */
	public static final int STATUS_UNKNOWN_ERROR = 1000;

	public static final int STATUS_DEPENDENT_REQUEST_FAIL = 1001;

	protected int status;

    protected byte[] response;
    
	public int getStatus() {
		return status;
	}
	
	public boolean isStatusOK() {
		return status == STATUS_OK;
	}

	void setStatus(int status) {
		this.status = status;
	}

    public byte[] getResponse() {
        return response;
    }

    /**
     * Decodes the body as UTF-8 and returns null when that fails, including when there is no body.
     */
    public String getResponseString()  {
		String ret = null;
		try {
			ret = new String(response, "UTF-8");
		} catch (Exception ex) {
		}
		return ret;
    }

    void setResponse(byte[] response) {
        this.response = response;
    }


}
