/*
 * Response body listing a user's temporary points records; data is package-private, so classes in
 * the same package can also reach it directly.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PointsRecordBean;

import java.util.List;

/**
 * 用户所有临时积分
 */

public class PointsRecordsResponseBean extends ResponseBean {
	List<PointsRecordBean> data;

	public List<PointsRecordBean> getData() {
		return data;
	}

	public void setData(List<PointsRecordBean> data) {
		this.data = data;
	}

}
