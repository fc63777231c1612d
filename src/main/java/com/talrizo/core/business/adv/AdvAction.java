/*
 * Represents a named action that stays valid for a fixed number of milliseconds after its creation
 * time, and can check whether that window is still open; a static factory turns a list of action
 * strings into such actions sharing one lifetime.
 */
package com.talrizo.core.business.adv;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

import com.talrizo.core.bean.BaseBean;

public class AdvAction extends BaseBean {
	
	private String action;
	private long createTime;
	private long expireDuration;
	
	public AdvAction() {
	}

	/**
	 * Returns an empty list when actions is null or empty; each action is stamped with the clock
	 * at its own construction, so the stamps may differ slightly.
	 */
	public final static List<AdvAction> newAdctions(List<String> actions, long expireDuration) {
		List<AdvAction> advActions = new ArrayList<AdvAction>();
		if(actions!=null && actions.size()> 0) {
			for(String action : actions) {
				advActions.add(new AdvAction(action, expireDuration));
			}
		}
		return advActions;
	}

	public String getAction() {
		return action;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getExpireDuration() {
		return expireDuration;
	}

	/**
	 * True while the elapsed milliseconds are below expireDuration: created at 1000 with a
	 * duration of 500, it holds until 1499 and fails from 1500; a zero or negative duration is
	 * never available. Kept out of JSON output.
	 */
	@JsonIgnore
	public boolean isAvailable() {
		return System.currentTimeMillis() - createTime < expireDuration;
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setExpireDuration(long expireDuration) {
		this.expireDuration = expireDuration;
	}
	
	public AdvAction(String action, long createTime, long expireDuration) {
		this.action = action;
		this.createTime = createTime;
		this.expireDuration = expireDuration;
	}
	
	public AdvAction(String action, long expireDuration) {
		this.action = action;
		this.expireDuration = expireDuration;
		this.createTime = System.currentTimeMillis();
	}
	
	
}
