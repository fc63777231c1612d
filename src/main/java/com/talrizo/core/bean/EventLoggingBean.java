/*
 * Mutable record of one logged event: an event name, optional ids for the content, plan, product,
 * program or shop item involved, the user id, a timestamp, a duration, a referer and a payment-way
 * code. Each field is a nullable wrapper or reference with a plain getter and setter and no
 * checks, so anything never set stays null.
 */
package com.talrizo.core.bean;

import java.util.Date;

public class EventLoggingBean extends BaseBean {

	private Long duration;
	
	private String meditationId;
	
	private String videoId;
	
	private String categoryId;
	
	private String planId;
	
	private String event;
	
	private String productId;
	
	private String programId;
	
	/**
	 * Stored as a Long rather than long, so an absent user stays null, and unboxing it into a
	 * primitive long throws NullPointerException.
	 */
	private Long userId;
	
	/**
	 * The java.util.Date is kept and returned by reference, so later changes made through the
	 * caller's Date object show up here as well.
	 */
	private Date time;
	
	private String referer;
	
	/**
	 * Nullable Integer: an unset pay way reads back as null, not 0, and the code values it may
	 * hold are not defined in this class.
	 */
	private Integer payWay;
	
	private String mallItemId;
	
	private String mallSkuId;
	
	public EventLoggingBean() {
		super();
	}

	public String getCategoryId() {
		return categoryId;
	}

	public Long getDuration() {
		return duration;
	}

	public String getEvent() {
		return event;
	}

	public String getMallItemId() {
		return mallItemId;
	}

	public String getMallSkuId() {
		return mallSkuId;
	}

	public String getMeditationId() {
		return meditationId;
	}

	public Integer getPayWay() {
		return payWay;
	}

	public String getPlanId() {
		return planId;
	}

	public String getProductId() {
		return productId;
	}

	public String getProgramId() {
		return programId;
	}

	public String getReferer() {
		return referer;
	}

	public Date getTime() {
		return time;
	}

	public Long getUserId() {
		return userId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setMallItemId(String mallItemId) {
		this.mallItemId = mallItemId;
	}

	public void setMallSkuId(String mallSkuId) {
		this.mallSkuId = mallSkuId;
	}

	public void setMeditationId(String meditationId) {
		this.meditationId = meditationId;
	}

	public void setPayWay(Integer payWay) {
		this.payWay = payWay;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	
}
