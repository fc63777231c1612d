/*
 * Holds the result of a sign-in: a status, the account ids uid, unionId and openId, an access
 * token and server auth code, and profile data such as display name, photo URL, gender and two
 * country codes. Every field goes through a plain getter and setter with no validation or
 * conversion, so the object carries back exactly what was put in.
 */
package com.talrizo.core.bean;

public class HuaWeiSignIn extends BaseBean {
	
	/**
	 * status and gender are primitive ints, so an unset value reads as 0 rather than null, and the
	 * meaning of their values is not defined in this class.
	 */
	private int status; 
	
	private String photoUrl;
	
	private String serverAuthCode;
	
	private String uid;
	
	private String accessToken;
	
	/**
	 * Kept apart from countryCode below; nothing here derives one from the other, so each must be
	 * set on its own.
	 */
	private String serviceCountryCode;
	
	private String displayName;
	
	private int gender;
	
	// 国家码
	private String countryCode;
	
	private String unionId;
	
	private String openId;
	
	public HuaWeiSignIn() {
		super();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getGender() {
		return gender;
	}

	public String getOpenId() {
		return openId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getServerAuthCode() {
		return serverAuthCode;
	}

	public String getServiceCountryCode() {
		return serviceCountryCode;
	}

	public int getStatus() {
		return status;
	}

	public String getUid() {
		return uid;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setServerAuthCode(String serverAuthCode) {
		this.serverAuthCode = serverAuthCode;
	}

	public void setServiceCountryCode(String serviceCountryCode) {
		this.serviceCountryCode = serviceCountryCode;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	
	
}
