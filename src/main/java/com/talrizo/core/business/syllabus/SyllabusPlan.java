/*
 * Holds a training plan: an ordered list of days plus plan metadata and body measurements. Static
 * helpers derive progress, URLs and schedule state from a plan passed in, and most return zero,
 * null, "" or false for a null plan. Time checks compare day timestamps with the current clock and
 * with the start of today from TimeUtils. They treat the first and last entries of the day list as
 * the plan's start and end.
 */
package com.talrizo.core.business.syllabus;

import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public final class SyllabusPlan {

	
	/**
	 * Example: template 12 yields the H5 base URL followed by "/client/tp12.html".
	 */
	public static final String getUrl(int templateId){
		return SystemConfigManager.getInstance().getH5Url() + "/client/tp" + templateId + ".html";
	}
	
	/**
	 * Returns four ints: scheduled days including rest days, today's zero-based index among them,
	 * percent progress, and the task total over scheduled days. A null plan yields all zeros.
	 */
	public static final int[] getCurrentInfos(SyllabusPlan syllabusPlan){
		int[] infos = new int[4];
		if(syllabusPlan!=null){
			List<SyllabusPlanDay> days = syllabusPlan.getPlans();
			long startTime = TimeUtils.getDayStartTime(System.currentTimeMillis());
			
			int totayIndex = -1;
			float totalProcessForDay = 0; 
			
			int totalIncludeRestDay = 0;
			int totalTrain = 0;
			int totalPlanTasksCount = 0;
			// First pass: totalTrain, the scheduled non-rest days, is needed as the divisor before
			// progress can be summed.
			for(SyllabusPlanDay day : days){
				if(!SyllabusPlanDay.isOutOfSchedule(day)){
					totalIncludeRestDay++;
					if(!SyllabusPlanDay.isRestDay(day)){
						totalTrain++;
					}
				}
			}
			boolean isAllFinish = true;
			boolean started = false;
			// started turns true only after the increment, so the index counts up to and including
			// the first day at or after today's start. Example: past, past, today, future gives -1
			// to 0, 1, 2, so the index is 2.
			for(SyllabusPlanDay day : days){
				if(!SyllabusPlanDay.isOutOfSchedule(day)){
					if(!started){
						totayIndex++;
					}
					totalPlanTasksCount = totalPlanTasksCount + SyllabusPlanDay.getPlanCount(day);
				}
				if( day.getTime()>=startTime ){
					started = true;
				}
				// Runs for every day, scheduled or not. Example: with totalTrain 4, a day with 2
				// of 3 tasks finished adds 2/3/4*100 ≈ 16.67.
				if(day.getTasks().size()>0){
					int count = 0;
					int fcount = 0;
					for(SyllabusItem item : day.getTasks()){
						count ++;
						if(SyllabusItem.isFinished(item)){
							fcount++;
						}else{
							isAllFinish = false;
						}
					}
					if(count>0){
						totalProcessForDay += ((float)fcount) / ((float)count) / ((float)totalTrain) * 100f;
					}
				}
			}
			infos[0] = totalIncludeRestDay;
			// Clamped to 0..totalIncludeRestDay, so a plan whose days all lie in the future still
			// reports 0.
			infos[1] = Math.min(totalIncludeRestDay, Math.max(0, totayIndex));
			// Gives 100 when no unfinished task was seen, which includes a plan with no tasks;
			// otherwise the float sum is truncated.
			infos[2] = isAllFinish?100:(int)(totalProcessForDay);
			infos[3] = totalPlanTasksCount;
		}
		return infos;
	}
	/**
	 * Compares by identity, not equals, and returns the position in the full list including
	 * out-of-schedule days, or -1.
	 */
	public static final int getDayIndex(SyllabusPlan plan, SyllabusPlanDay planDay) {
		int result = -1;
		if (plan != null && planDay != null) {
			for (int idx = 0; idx < plan.getPlans().size(); idx++) {
				if (plan.getPlans().get(idx) == planDay) {
					return idx;
				}
			}
		}
		return result;
	}
	/**
	 * An itemId of 0 returns null without searching; otherwise returns the first day holding a
	 * task with that id.
	 */
	public static final SyllabusPlanDay getItemDay(SyllabusPlan syllabusPlan, int itemId){
		if(syllabusPlan!=null&&itemId!=0){
			List<SyllabusPlanDay> days = syllabusPlan.getPlans();
			for(SyllabusPlanDay day : days){
				List<SyllabusItem> items = day.getTasks();
				for(SyllabusItem item : items){
					if(item.getItemId()==itemId){
						return day;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Returns the first day whose timestamp TimeUtils reports as today.
	 */
	public static final SyllabusPlanDay getTodayPlan(SyllabusPlan syllabusPlan){
		if(syllabusPlan!=null){
			for(SyllabusPlanDay planDay : syllabusPlan.plans){
				if(TimeUtils.isToday(planDay.getTime())){
					return planDay;
				}
			}
		}
		return null;
	}
	public static final String getUrl(SyllabusPlan syllabusPlan){
		return syllabusPlan==null?"":getUrl(syllabusPlan.getTemplateId());
	}
	/**
	 * Adds planId and then itemId as query parameters when the URL text lacks them, using "?" or
	 * "&" depending on whether a "?" is already present. Example: "a.html" with plan 5 and item 9
	 * becomes "a.html?planId=5&itemId=9". Item and link must be non-null.
	 */
	public static final String getUrlFixed(SyllabusPlan syllabusPlan, SyllabusItem item){
		String url = item.getLinkUrl();
    	if(!url.contains("planId")){
    		url = url + (url.contains("?")?"&":"?") + "planId=" + syllabusPlan.getPlanId();
    	}
    	if(!url.contains("itemId")){
    		url = url + (url.contains("?")?"&":"?") + "itemId=" + item.getItemId();
    	}
    	return url;
	}
	/**
	 * Counts days that are scheduled, not rest days, and dated before today's start, whether or
	 * not their tasks were done; true at 7 or more.
	 */
	public static final boolean is7DaysNoTrain(SyllabusPlan syllabusPlan){
		boolean yes = false;
		if(syllabusPlan!=null){
			List<SyllabusPlanDay> days = syllabusPlan.getPlans();
			long startTime = TimeUtils.getDayStartTime(System.currentTimeMillis());
			int count = 0;
			for(int index=days.size()-1;index>=0;index--){
				SyllabusPlanDay day = days.get(index);
				if(SyllabusPlanDay.isOutOfSchedule(day)){
					continue;
				}
				if( SyllabusPlanDay.isRestDay(day) ){
					continue;
				}
				if( day.getTime()<startTime ){
					count++;
				}else{
					continue;
				}
			}
			yes = count >= 7;
		}
		return yes;
	}
	/**
	 * A non-null plan with no tasks counts as all finished; the loops stop at the first unfinished
	 * task.
	 */
	public static final boolean isAllFinish(SyllabusPlan syllabusPlan){
		boolean yes = false;
		if(syllabusPlan!=null){
			yes = true;
			List<SyllabusPlanDay> days = syllabusPlan.getPlans();
			for(SyllabusPlanDay day : days){
				List<SyllabusItem> items = day.getTasks();
				for(SyllabusItem item : items){
					if(!SyllabusItem.isFinished(item)){
						yes = false;
						break;
					}
				}
				if(!yes){
					break;
				}
			}
		}
		return yes;
	}
	/**
	 * Only the first entry whose dayKey matches is checked, and false is returned when none
	 * matches.
	 */
	public static final boolean isBodyMeasurementFilledAllByDay(SyllabusPlan syllabusPlan, String dayKey){
		boolean yes = false;
		if(syllabusPlan!=null&&dayKey!=null){
			for(BodyMeasurements bodyMeasurements : syllabusPlan.getBodyMeasurements()){
				if(bodyMeasurements!=null&&bodyMeasurements.getDayKey().equals(dayKey)){
					yes = BodyMeasurements.isAllFinished(bodyMeasurements);
					break;
				}
			}
		}
		return yes;
	}
	/**
	 * Same lookup as above; the day counts as filled when the weight is above zero.
	 */
	public static final boolean isBodyMeasurementWeightFilledAllByDay(SyllabusPlan syllabusPlan, String dayKey){
		boolean yes = false;
		if(syllabusPlan!=null&&dayKey!=null){
			for(BodyMeasurements bodyMeasurements : syllabusPlan.getBodyMeasurements()){
				if(bodyMeasurements!=null&&bodyMeasurements.getDayKey().equals(dayKey)){
					yes = bodyMeasurements.getWeight()>0;
					break;
				}
			}
		}
		return yes;
	}
	
	/**
	 * Expired once the last day's time plus one day (86,400,000 ms) is earlier than now.
	 */
	public static final boolean isExpired(SyllabusPlan syllabusPlan){
		return syllabusPlan!= null
        		&& syllabusPlan.getPlans().size() > 0
        		&& syllabusPlan.getPlans().get(syllabusPlan.getPlans().size() - 1).getTime() + 24L * 60 * 60 * 1000 < System.currentTimeMillis();
	}
	/**
	 * Only the value 1 counts as free.
	 */
	public static final boolean isFree(SyllabusPlan syllabusPlan){
    	return syllabusPlan!=null&&syllabusPlan.free ==1;
    }
	/**
	 * True while now is after the first day's time and no later than the last day's time plus one
	 * day.
	 */
	public static final boolean isInSchedule(SyllabusPlan syllabusPlan){
		return syllabusPlan != null
        		&& syllabusPlan.getPlans().size() > 0
        		&& syllabusPlan.getPlans().get(0).getTime() < System.currentTimeMillis()
        		&& syllabusPlan.getPlans().get(syllabusPlan.getPlans().size() - 1).getTime() + 24L * 60 * 60 * 1000 >= System.currentTimeMillis();
	}
	public static final boolean isStarted(SyllabusPlan syllabusPlan){
		return syllabusPlan != null && syllabusPlan.getPlans().size() > 0 && syllabusPlan.getPlans().get(0).getTime() < System.currentTimeMillis();
	}

	
	int planId;

	int templateId;

	int type;

	String title;
	
	String subtitle;

	String frequency;

	long totalTime;

	String imgUrl;

	/**
	 * Helpers read element 0 as the plan's start and the last element as its end.
	 */
	List<SyllabusPlanDay> plans = new ArrayList<SyllabusPlanDay>();

	boolean blocked; 
	
	String blockReason;

	/**
	 * setBodyMeasurements copies into this list rather than replacing it, so this reference never
	 * changes.
	 */
	List<BodyMeasurements> bodyMeasurements = new ArrayList<BodyMeasurements>();
	
	boolean needLock;
	
	Integer avgWeightLoss;
	
	/**
	 * Defaults to 0 rather than null.
	 */
	Integer campId = 0;
	
	Long feedTagId;
	
	int free;

	public Integer getAvgWeightLoss() {
		return avgWeightLoss;
	}
	public String getBlockReason() {
		return blockReason;
	}
	public Integer getCampId() {
		return campId;
	}
	public String getFrequency() {
		return frequency;
	}

	public String getImgUrl() {
		return imgUrl;
	}
	
	public int getPlanId() {
		return planId;
	}
	public String getSubtitle() {
		return subtitle;
	}

	public List<BodyMeasurements> getBodyMeasurements() {
		return bodyMeasurements;
	}
	public List<SyllabusPlanDay> getPlans() {
		return plans;
	}
	
	public int getTemplateId() {
		return templateId;
	}
	
	public String getTitle() {
		return title;
	}

	public boolean isBlocked() {
		return blocked;
	}
	public boolean isNeedLock() {
		return needLock;
	}
	public void setAvgWeightLoss(Integer avgWeightLoss) {
		this.avgWeightLoss = avgWeightLoss;
	}
	public void setBlockReason(String blockReason) {
		this.blockReason = blockReason;
	}
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	/**
	 * A null argument just clears the list; later changes to the caller's list do not show here.
	 */
	public void setBodyMeasurements(List<BodyMeasurements> bodyMeasurements) {
		this.bodyMeasurements.clear();
		if(bodyMeasurements!=null){
			this.bodyMeasurements.addAll(bodyMeasurements);
		}
	}
	public void setCampId(Integer campId) {
		this.campId = campId;
	}
	public Long getFeedTagId() {
		return feedTagId;
	}
	public void setFeedTagId(Long feedTagId) {
		this.feedTagId = feedTagId;
	}
	public void setFree(int free) {
		this.free = free;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setNeedLock(boolean needLock) {
		this.needLock = needLock;
	}
	public void setPlanId(int planId) {
		this.planId = planId;
	}
	public void setPlans(List<SyllabusPlanDay> plans) {
		this.plans = plans;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setTemplateId(int templateId) {
		this.templateId = templateId;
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

}
