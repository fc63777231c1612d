/*
 * Holds one entry in a plan day: ids, display data, duration, link and video data. An item counts
 * as finished when its uthId is set; the plan and day helpers use that rule to count progress.
 */
package com.talrizo.core.business.syllabus;

import com.talrizo.core.bean.syllabus.TrainingPlanTemplateSubitem;

import java.util.ArrayList;
import java.util.List;

public final class SyllabusItem {

	/**
	 * A null item is never finished; any non-null uthId marks the item as done.
	 */
	public static final boolean isFinished(SyllabusItem item){
		return item!=null && item.getUthId() != null;
	}
	
	/**
	 * Matched by SyllabusPlan.getItemDay, which treats 0 as no item, and by the ignored ids of
	 * isAllTaskFinished.
	 */
	int itemId;

	int type;

	String imageUrl;

	String title;

	/**
	 * Summed over a day's tasks by SyllabusPlanDay.getAllDuration.
	 */
	long totalTime;

	List<TrainingPlanTemplateSubitem> subitems;

	Long stId;

	/**
	 * Read by getUrlFixed, which needs it non-null, and collected by getAllLinks.
	 */
	String linkUrl;

	int position;

	Long uthId;
	/**
	 * SyllabusPlanDay.hasAdvanced returns true if any task has this set.
	 */
	boolean canAdvance;
	Integer videoId;
	/**
	 * Has a setter but no getter.
	 */
	int day;
	int postId;
	/**
	 * Starts empty, but setMovIds stores whatever reference it is given, including null.
	 */
	List<Long> movIds = new ArrayList<Long>();

	public String getImageUrl() {
		return imageUrl;
	}

	public int getItemId() {
		return itemId;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public int getPosition() {
		return position;
	}

	public Long getStId() {
		return stId;
	}

	public String getTitle() {
		return title;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public List<Long> getMovIds() {
		return movIds;
	}

	public List<TrainingPlanTemplateSubitem> getSubitems() {
		return subitems;
	}

	public int getType() {
		return type;
	}

	public Long getUthId() {
		return uthId;
	}

	public Integer getVideoId() {
		return videoId;
	}

	public boolean isCanAdvance() {
		return canAdvance;
	}

	public void setCanAdvance(boolean canAdvance) {
		this.canAdvance = canAdvance;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setMovIds(List<Long> movIds) {
		this.movIds = movIds;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPostId() {
		return postId;
	}
	public void setPostId(int postId) {
		this.postId = postId;
	}

	public void setStId(Long stId) {
		this.stId = stId;
	}

	public void setSubitems(List<TrainingPlanTemplateSubitem> subitems) {
		this.subitems = subitems;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUthId(Long uthId) {
		this.uthId = uthId;
	}

	public void setVideoId(Integer videoId) {
		this.videoId = videoId;
	}
}
