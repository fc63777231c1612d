/*
 * Plain bean that ties an int itemId to a creation Date and a Long uthid.
 */
package com.talrizo.core.bean.syllabus;

import com.talrizo.core.bean.BaseBean;

import java.util.Date;

public class UserTrainingPlanItemBean extends BaseBean {

	private Date createTime;

	private int itemId;

	/**
	 * Boxed Long, so unlike itemId it can be null when nothing was set.
	 */
	private Long uthid;

	public Date getCreateTime() {
		return createTime;
	}

	public int getItemId() {
		return itemId;
	}

	public Long getUthid() {
		return uthid;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public void setUthid(Long uthid) {
		this.uthid = uthid;
	}


}
