/*
 * Response body combining a list of training recommendations with three single InfoBean entries
 * for action, food and Q&A content. Each field is set independently, so a reader must handle any
 * of them being null.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.RecommendBean;

import java.util.List;

public class RecommendsResponseBean extends ResponseBean {
	
	private List<RecommendBean> recommends; // 训练推荐信息

	/**
	 * Each of the three is one InfoBean, not a list, so only one item per content kind is carried.
	 */
	private InfoBean recommendActionInfo; // 动作百科推荐信息流
	private InfoBean recommendFoodInfo; // 吃什么推荐信息流
	private InfoBean recommendQaInfo; // 百问百答推荐信息流
	
	public InfoBean getRecommendActionInfo() {
		return recommendActionInfo;
	}

	public InfoBean getRecommendFoodInfo() {
		return recommendFoodInfo;
	}

	public InfoBean getRecommendQaInfo() {
		return recommendQaInfo;
	}

	public List<RecommendBean> getRecommends() {
		return recommends;
	}

	public void setRecommendActionInfo(InfoBean recommendActionInfo) {
		this.recommendActionInfo = recommendActionInfo;
	}

	public void setRecommendFoodInfo(InfoBean recommendFoodInfo) {
		this.recommendFoodInfo = recommendFoodInfo;
	}

	public void setRecommendQaInfo(InfoBean recommendQaInfo) {
		this.recommendQaInfo = recommendQaInfo;
	}

	public void setRecommends(List<RecommendBean> recommends) {
		this.recommends = recommends;
	}

	
	
}
