/*
 * Describes one server environment: a base address, a display name, an image host and one address
 * per service area. Two static checks classify an environment by its name, ignoring case. getName
 * falls back to the base address when no name is set. The remaining members are plain accessors.
 */
package com.talrizo.core.bean;

public class ServerBean extends BaseBean {
	private String base;
	private String name;
	private String imageHost;
	private String serviceUser;
	private String serviceAuth;
	private String serviceSns;
	private String serviceInfo;
	private String serviceVideo;
	private String serviceMall;
	private String serviceEc;
	private String serviceAdv;
	private String servicePoint;
	
	
	/**
	 * True when the name equals "ProductionA2" ignoring case. A null bean or a null name also
	 * gives true, not false.
	 */
	public static boolean isA2(ServerBean serverBean) {
		return serverBean!=null&&serverBean.name!=null?serverBean.name.equalsIgnoreCase("ProductionA2"):true;
	}
	
	/**
	 * Accepts either "Production" or "ProductionJkyd", ignoring case. As with isA2, a null bean or
	 * name yields true.
	 */
	public static boolean isProduction(ServerBean serverBean) {
		return serverBean!=null&&serverBean.name!=null?(serverBean.name.equalsIgnoreCase("Production")||serverBean.name.equalsIgnoreCase("ProductionJkyd")):true;
	}

	public String getBase() {
		return base;
	}


	public String getImageHost() {
		return imageHost;
	}

	
	/**
	 * A null, empty or whitespace-only name returns base instead, so name "  " with base "B" gives
	 * "B". The result is still null when both are unset.
	 */
	public String getName() {
		return name==null||name.trim().length()==0?base:name;
	}
	
	public String getServiceAdv() {
		return serviceAdv;
	}


	public String getServiceAuth() {
		return serviceAuth;
	}


	public String getServiceEc() {
		return serviceEc;
	}


	public String getServiceInfo() {
		return serviceInfo;
	}


	public String getServiceMall() {
		return serviceMall;
	}


	public String getServicePoint() {
		return servicePoint;
	}


	public String getServiceSns() {
		return serviceSns;
	}


	public String getServiceUser() {
		return serviceUser;
	}


	public String getServiceVideo() {
		return serviceVideo;
	}


	public void setBase(String base) {
		this.base = base;
	}


	public void setImageHost(String imageHost) {
		this.imageHost = imageHost;
	}


	public void setName(String name) {
		this.name = name;
	}
	
	
	public void setServiceAdv(String serviceAdv) {
		this.serviceAdv = serviceAdv;
	}


	public void setServiceAuth(String serviceAuth) {
		this.serviceAuth = serviceAuth;
	}


	public void setServiceEc(String serviceEc) {
		this.serviceEc = serviceEc;
	}


	public void setServiceInfo(String serviceInfo) {
		this.serviceInfo = serviceInfo;
	}


	public void setServiceMall(String serviceMall) {
		this.serviceMall = serviceMall;
	}


	public void setServicePoint(String servicePoint) {
		this.servicePoint = servicePoint;
	}


	public void setServiceSns(String serviceSns) {
		this.serviceSns = serviceSns;
	}

	public void setServiceUser(String serviceUser) {
		this.serviceUser = serviceUser;
	}
	
	public void setServiceVideo(String serviceVideo) {
		this.serviceVideo = serviceVideo;
	}
}
