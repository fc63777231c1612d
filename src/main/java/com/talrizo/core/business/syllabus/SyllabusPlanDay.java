/*
 * One calendar day of a plan: a timestamp, a schedule index and lists of items. The index uses -1
 * for a rest day and -2 for a day outside the schedule. Static helpers derive duration, links,
 * task counts and completion from the tasks list. Day, week and month keys come from the time
 * through TimeUtils and are left out of JSON. setTime refreshes all three, and each getter fills
 * its key lazily when it is null.
 */
package com.talrizo.core.business.syllabus;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

public final class SyllabusPlanDay extends BaseBean {

	/**
	 * Sentinel index values; non-negative indexes mark scheduled days.
	 */
	public static final int INDEX_REST_DAY = -1;
	public static final int INDEX_OUT_OF_SCHEDULE = -2;

	
	/**
	 * Returns 0 for a null day, a rest day or an out-of-schedule day; otherwise sums task
	 * totalTime.
	 */
	public static final long getAllDuration(SyllabusPlanDay day){
		long time = 0;
		if(day==null||isRestDay(day)||isOutOfSchedule(day)){
			return time;
		}
		List<SyllabusItem> allItems = day.getTasks();
		for(SyllabusItem i : allItems){
			time = time + i.getTotalTime();
		}
		return time;
	}
	/**
	 * Distinct task link URLs; a HashSet keeps a single null if any link is missing.
	 */
	public static final Set<String> getAllLinks(SyllabusPlanDay day){
		Set<String> set = new HashSet<String>();
		if(day==null){
			return set;
		}
		for(SyllabusItem i : day.tasks){
			set.add(i.getLinkUrl());
		}
		return set;
	}
	public static final int getFinishedCount(SyllabusPlanDay day){
		int c = 0;
		if(day!=null&&day.tasks.size()>0){
			for(SyllabusItem item : day.tasks){
				if(SyllabusItem.isFinished(item)){
					c++;
				}
			}
		}
		return c;
	}
	public static final int getPlanCount(SyllabusPlanDay day){
		int c = 0;
		if(day!=null){
			c = day.tasks.size();
		}
		return c;
	}
	public static final boolean hasAdvanced(SyllabusPlanDay day){
		if(day==null){
			return false;
		}
		List<SyllabusItem> items = day.getTasks();
		for(SyllabusItem item : items){
			if(item.isCanAdvance()){
				return true;
			}
		}
		return false;
	}
	/**
	 * Item ids listed in ignoredItemIds are skipped. Example: tasks 1 (finished) and 2 (not) with
	 * 2 ignored gives true. An empty task list also gives true, but a null day gives false.
	 */
	public static final boolean isAllTaskFinished(SyllabusPlanDay day, int...ignoredItemIds) {
		if(day==null){
			return false;
		}
		Set<Integer> ignored = new HashSet<Integer>();
		if(ignoredItemIds!=null&&ignoredItemIds.length>0){
			for(int i : ignoredItemIds){
				ignored.add(i);
			}
		}
		List<SyllabusItem> items = day.getTasks();
		boolean isAll = true;
		for (SyllabusItem item : items) {
			if(ignored.contains(item.getItemId())){
				continue;
			}
			if (item.getUthId() == null) {
				isAll = false;
				break;
			}
		}
		return isAll;
	}
	/**
	 * Empty when the day is null or all five item lists are empty.
	 */
	public static final boolean isEmpty(SyllabusPlanDay day){
		return day==null||(day.getIntros().size()==0&&day.getTasks().size()==0&&day.getInfos1().size()==0&&day.getInfos2().size()==0&&day.getTips().size()==0);
	}
	/**
	 * Unlike the other helpers it reads the index straight away, so the day must be non-null.
	 */
	public static final boolean isOutOfSchedule(SyllabusPlanDay day){
		return day.getIndex()==INDEX_OUT_OF_SCHEDULE;
	}
	/**
	 * Index -1 is always a rest day, and other negative indexes such as -2 never are. A scheduled
	 * day with no tasks is also a rest day: index 3 with an empty list returns true.
	 */
	public static final boolean isRestDay(SyllabusPlanDay day) {
		if(day==null){
			return false;
		}
		if(day.getIndex()==INDEX_REST_DAY) {
			return true;
		}
		if(day.getIndex()<0){
			return false;
		}
		return day.tasks.size() == 0;
	}

	int day;
	@JsonIgnore
	String dayKey;
	int index;
	List<SyllabusItem> infos1 = new ArrayList<SyllabusItem>();
	List<SyllabusItem> infos2 = new ArrayList<SyllabusItem>();

	List<SyllabusItem> intros = new ArrayList<SyllabusItem>();


	@JsonIgnore
	String monthKey;

	List<SyllabusItem> tasks = new ArrayList<SyllabusItem>();

	long time;

	List<SyllabusItem> tips = new ArrayList<SyllabusItem>();

	@JsonIgnore
	String weekKey;

	/**
	 * setDownloadUrls swaps a null argument for an empty set, so getDownloadUrls does not return
	 * null after a set.
	 */
	@JsonIgnore
	Set<String> downloadUrls = new HashSet<String>();
	
	public int getDay() {
		return day;
	}

	@JsonIgnore
	public String getDayKey() {
		if(this.dayKey==null){
			this.dayKey = TimeUtils.getDayKey(this.time);
		}
		return dayKey;
	}

	@JsonIgnore
	public Set<String> getDownloadUrls() {
		return downloadUrls;
	}

	public int getIndex() {
		return index;
	}

	public List<SyllabusItem> getInfos1() {
		return infos1;
	}

	public List<SyllabusItem> getInfos2() {
		return infos2;
	}

	public List<SyllabusItem> getIntros() {
		return intros;
	}

	@JsonIgnore
	public String getMonthKey() {
		if(this.monthKey==null){
			this.monthKey = TimeUtils.getMonthKey(this.time);
		}
		return monthKey;
	}

	public List<SyllabusItem> getTasks() {
		return tasks;
	}

	public long getTime() {
		return time;
	}

	public List<SyllabusItem> getTips() {
		return tips;
	}

	@JsonIgnore
	public String getWeekKey() {
		if(this.weekKey==null){
			this.weekKey = TimeUtils.getWeekKey(this.time);
		}
		return weekKey;
	}

	public void setDay(int day) {
		this.day = day;
	}
	/**
	 * A key set here holds until the next setTime recomputes it.
	 */
	public void setDayKey(String dayKey) {
		this.dayKey = dayKey;
	}

	public void setDownloadUrls(Set<String> downloadUrls) {
		this.downloadUrls = downloadUrls==null?new HashSet<String>():downloadUrls;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setInfos1(List<SyllabusItem> infos1) {
		this.infos1 = infos1;
	}

	public void setInfos2(List<SyllabusItem> infos2) {
		this.infos2 = infos2;
	}

	public void setIntros(List<SyllabusItem> intros) {
		this.intros = intros;
	}

	public void setMonthKey(String monthKey) {
		this.monthKey = monthKey;
	}

	public void setTasks(List<SyllabusItem> tasks) {
		this.tasks = tasks;
	}

	/**
	 * Recomputes the three derived keys eagerly, so keys set earlier by their setters are
	 * overwritten.
	 */
	public void setTime(long time) {
		this.time = time;
		
		this.dayKey = TimeUtils.getDayKey(this.time);
		this.weekKey = TimeUtils.getWeekKey(this.time);
		this.monthKey = TimeUtils.getMonthKey(this.time);
	}

	public void setTips(List<SyllabusItem> tips) {
		this.tips = tips;
	}

	@JsonIgnore
	public void setWeekKey(String weekKey) {
		this.weekKey = weekKey;
	}

}
