/*
 * Keeps in memory the training statistics and history records that arrive page by page, grouped by
 * day, week and month and by three categories (all, video, run), plus history lists that are not
 * split by period. Each cache method takes one page. Page 0 empties the target list before adding
 * to it, later pages append, and the page index is stored next to the list. Stats are also put
 * into maps keyed by their day, week or month key. History records stored under a period go into
 * one map keyed by id, so a record can be found whichever list it arrived in. clear() empties
 * every list and map but keeps the container objects, so references returned by the getters stay
 * in place.
 */
package com.talrizo.core.business.train;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.UserDailyTrainingStatBean;
import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.UserWeeklyTrainingStatBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HistoryCache extends BaseBean {
	/**
	 * Holds the history records that are not split by period, with one PeriodDetails per category,
	 * filled by the cacheAllDetail methods.
	 */
	public static class All extends BaseBean {
		/**
		 * Empties the three lists in place and resets their page indexes to 0; a null argument is
		 * ignored.
		 */
		public static final void clear(All cat) {
			if (cat != null) {
				PeriodDetails.clear(cat.all);
				PeriodDetails.clear(cat.videos);
				PeriodDetails.clear(cat.run);
			}
		}
		PeriodDetails all = new PeriodDetails();
		PeriodDetails videos = new PeriodDetails();
		PeriodDetails run = new PeriodDetails();
		public PeriodDetails getAll() {
			return all;
		}
		public PeriodDetails getRun() {
			return run;
		}
		public PeriodDetails getVideos() {
			return videos;
		}
		public void setAll(PeriodDetails all) {
			this.all = all;
		}
		public void setRun(PeriodDetails run) {
			this.run = run;
		}
		public void setVideos(PeriodDetails videos) {
			this.videos = videos;
		}
	}

	public static class Daily extends Period<UserDailyTrainingStatBean> {

	}

	public static class Monthly extends Period<UserMonthlyTrainingStatBean> {

	}

	/**
	 * One PeriodCat per category, each with its own paged stats and its own per-key history lists;
	 * Daily, Weekly and Monthly only fix the stat type.
	 */
	public static class Period<T extends BaseUserTrainingStatBean> extends BaseBean {
		/**
		 * The raw parameter type lets one method clear Daily, Weekly and Monthly alike;
		 * PeriodCat.clear skips any category field that was set to null.
		 */
		public static void clear(Period cat) {
			if (cat != null) {
				PeriodCat.clear(cat.all);
				PeriodCat.clear(cat.video);
				PeriodCat.clear(cat.run);
			}
		}
		PeriodCat<T> all;
		PeriodCat<T> video;
		PeriodCat<T> run;
		public Period() {
			all = new PeriodCat<T>();
			video = new PeriodCat<T>();
			run = new PeriodCat<T>();
		}
		public PeriodCat<T> getAll() {
			return all;
		}
		public PeriodCat<T> getRun() {
			return run;
		}
		public PeriodCat<T> getVideo() {
			return video;
		}
		public void setAll(PeriodCat<T> all) {
			this.all = all;
		}
		public void setRun(PeriodCat<T> run) {
			this.run = run;
		}
		public void setVideo(PeriodCat<T> video) {
			this.video = video;
		}
	}

	public static class PeriodCat<T extends BaseUserTrainingStatBean> extends BaseBean {
		/**
		 * Removes the entries of the details map instead of clearing each PeriodDetails, so a
		 * PeriodDetails fetched earlier keeps its records but can no longer be reached through
		 * this map.
		 */
		public static final void clear(PeriodCat cat) {
			if (cat != null) {
				cat.pageIndex = 0;
				cat.stats.clear();
				cat.details.clear();
			}
		}
		/**
		 * Index of the page most recently stored by the cache methods; 0 after clear.
		 */
		int pageIndex;
		List<T> stats = new ArrayList<T>();
		/**
		 * Keyed by the long passed as future to the cache...Detail methods; an entry is created
		 * the first time a key is used.
		 */
		Map<Long, PeriodDetails> details = new ConcurrentHashMap<Long, PeriodDetails>();

		public Map<Long, PeriodDetails> getDetails() {
			return details;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public List<T> getStats() {
			return stats;
		}

		public void setDetails(Map<Long, PeriodDetails> details) {
			this.details = details;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public void setStats(List<T> stats) {
			this.stats = stats;
		}
	}

	public static class PeriodDetails extends BaseBean {
		public static final void clear(PeriodDetails cat) {
			if (cat != null) {
				cat.pageIndex = 0;
				cat.details.clear();
			}
		}
		/**
		 * Same meaning as PeriodCat.pageIndex, but for this history list.
		 */
		int pageIndex;
		List<UserTrainingHistoryBean> details = new ArrayList<UserTrainingHistoryBean>();

		public List<UserTrainingHistoryBean> getDetails() {
			return details;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public void setDetails(List<UserTrainingHistoryBean> details) {
			this.details = details;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}
	}

	public static class Weekly extends Period<UserWeeklyTrainingStatBean> {

	}



	/**
	 * Example of the paging rule: pages of 20 items at indexes 0 and 1 leave 40 entries, and a
	 * later page 0 with 5 items leaves 5. A null items list still updates the index and, on page
	 * 0, still empties the list.
	 */
	private <T extends BaseUserTrainingStatBean> void cachePeriodAll(Period<T> cat, List<T> items, int pageIndex) {
		PeriodCat<T> catAll = cat.all;
		catAll.pageIndex = pageIndex;
		if (pageIndex == 0) catAll.stats.clear();
		if (items != null) {
			cat.all.stats.addAll(items);
		}
	}

	/**
	 * Looks up the history list for key in the all category, creating it if it is absent, applies
	 * the same rule that page 0 clears the list, and also files each record into
	 * allDetailHistories.
	 */
	private <T extends BaseUserTrainingStatBean> void cachePeriodDetailAll(Period<T> cat, long key, List<UserTrainingHistoryBean> items, int pageIndex) {
		PeriodDetails details = cat.all.details.get(key);
		if (details == null) {
			details = new PeriodDetails();
			cat.all.details.put(key, details);
		}
		details.pageIndex = pageIndex;
		if (pageIndex == 0) {
			details.details.clear();
		}
		if (items != null) {
			details.details.addAll(items);
			cacheHistoryDetail(items);
		}

	}
	/**
	 * Same steps as cachePeriodDetailAll, on the run category's map.
	 */
	private <T extends BaseUserTrainingStatBean> void cachePeriodDetailRun(Period<T> cat, long key, List<UserTrainingHistoryBean> items, int pageIndex) {
		PeriodDetails details = cat.run.details.get(key);
		if (details == null) {
			details = new PeriodDetails();
			cat.run.details.put(key, details);
		}
		details.pageIndex = pageIndex;
		if (pageIndex == 0) {
			details.details.clear();
		}
		if (items != null) {
			details.details.addAll(items);
			cacheHistoryDetail(items);
		}

	}
	/**
	 * Same steps as cachePeriodDetailAll, on the video category's map.
	 */
	private <T extends BaseUserTrainingStatBean> void cachePeriodDetailVideo(Period<T> cat, long key, List<UserTrainingHistoryBean> items, int pageIndex) {
		PeriodDetails details = cat.video.details.get(key);
		if (details == null) {
			details = new PeriodDetails();
			cat.video.details.put(key, details);
		}
		details.pageIndex = pageIndex;
		if (pageIndex == 0) {
			details.details.clear();
		}
		if (items != null) {
			details.details.addAll(items);
			cacheHistoryDetail(items);
		}

	}

	/**
	 * Same paging rule as cachePeriodAll, applied to the run category.
	 */
	private <T extends BaseUserTrainingStatBean> void cachePeriodRun(Period<T> cat, List<T> items, int pageIndex) {
		PeriodCat<T> catRun = cat.run;
		catRun.pageIndex = pageIndex;
		if (pageIndex == 0) catRun.stats.clear();
		if (items != null) {
			cat.run.stats.addAll(items);
		}
	}

	/**
	 * Same paging rule as cachePeriodAll, applied to the video category.
	 */
	private <T extends BaseUserTrainingStatBean> void cachePeriodVideo(Period<T> cat, List<T> items, int pageIndex) {
		PeriodCat<T> catVideo = cat.video;
		catVideo.pageIndex = pageIndex;
		if (pageIndex == 0) catVideo.stats.clear();
		if (items != null) {
			cat.video.stats.addAll(items);
		}
	}

	/**
	 * items must not be null here, since it goes straight to addAll; unlike the period detail
	 * methods, these records are not copied into allDetailHistories.
	 */
	public void cacheAllDetailAll(List<UserTrainingHistoryBean> items, int pageIndex) {
		all.all.pageIndex = pageIndex;
		if (pageIndex == 0) all.all.details.clear();
		all.all.details.addAll(items);
	}

	/**
	 * Same as cacheAllDetailAll for the run list; items must not be null.
	 */
	public void cacheAllDetailRun(List<UserTrainingHistoryBean> items, int pageIndex) {
		all.run.pageIndex = pageIndex;
		if (pageIndex == 0) all.run.details.clear();
		all.run.details.addAll(items);
	}

	/**
	 * Same as cacheAllDetailAll for the videos list; items must not be null.
	 */
	public void cacheAllDetailVideo(List<UserTrainingHistoryBean> items, int pageIndex) {
		all.videos.pageIndex = pageIndex;
		if (pageIndex == 0) all.videos.details.clear();
		all.videos.details.addAll(items);
	}

	/**
	 * future becomes the key of the daily details map, so each key keeps its own paged history
	 * list.
	 */
	public void cacheDailyDetailAll(long future, List<UserTrainingHistoryBean> items, int pageIndex) {
		cachePeriodDetailAll(daily, future, items, pageIndex);
	}

	public void cacheDailyDetailRun(long future, List<UserTrainingHistoryBean> items, int pageIndex) {
		cachePeriodDetailRun(daily, future, items, pageIndex);
	}

	public void cacheDailyDetailVideo(long future, List<UserTrainingHistoryBean> items, int pageIndex) {
		cachePeriodDetailVideo(daily, future, items, pageIndex);
	}

	/**
	 * After the paged list is updated, each stat also goes into allDailyStats by day key. The all,
	 * run and video methods share that map, so for a day key seen in several categories the last
	 * call wins. ConcurrentHashMap rejects null keys and values, so a stat with a null day key
	 * throws.
	 */
	public void cacheDailyStatsAll(List<UserDailyTrainingStatBean> items, int pageIndex) {
		cachePeriodAll(daily, items, pageIndex);
		if (items != null) {
			for(UserDailyTrainingStatBean dts : items) {
				allDailyStats.put(dts.getDayKey(), dts);
			}
		}
	}

	public void cacheDailyStatsRun(List<UserDailyTrainingStatBean> items, int pageIndex) {
		cachePeriodRun(daily, items, pageIndex);
		if (items != null) {
			for(UserDailyTrainingStatBean dts : items) {
				allDailyStats.put(dts.getDayKey(), dts);
			}
		}
	}

	public void cacheDailyStatsVideo(List<UserDailyTrainingStatBean> items, int pageIndex) {
		cachePeriodVideo(daily, items, pageIndex);
		if (items != null) {
			for(UserDailyTrainingStatBean dts : items) {
				allDailyStats.put(dts.getDayKey(), dts);
			}
		}
	}

	/**
	 * Example: if the record first stored for an id carries run data, a later record for that id
	 * is ignored; if it has no run data, each later record for that id replaces it. A null list
	 * does nothing.
	 */
	public void cacheHistoryDetail(List<UserTrainingHistoryBean> items) {
		if (items != null) {
			for(UserTrainingHistoryBean history : items) {
				UserTrainingHistoryBean old = allDetailHistories.get(history.getId());
				// an entry that already carries run data is not replaced
				if (old == null || old.getRunData() == null) allDetailHistories.put(history.getId(), history);
			}
		}
	}

	public void cacheMonthlyDetailAll(long future, List<UserTrainingHistoryBean> items, int pageIndex) {
		cachePeriodDetailAll(monthly, future, items, pageIndex);
	}

	public void cacheMonthlyDetailRun(long future, List<UserTrainingHistoryBean> items, int pageIndex) {
		cachePeriodDetailRun(monthly, future, items, pageIndex);
	}

	public void cacheMonthlyDetailVideo(long future, List<UserTrainingHistoryBean> items, int pageIndex) {
		cachePeriodDetailVideo(monthly, future, items, pageIndex);
	}

	/**
	 * Updates only the keyed monthly map; the paged monthly lists and their page indexes are left
	 * as they are.
	 */
	public void cacheMonthlyStats(List<UserMonthlyTrainingStatBean> items) {
		if (items != null) {
			for(UserMonthlyTrainingStatBean mts : items) {
				allMonthlyStats.put(mts.getMonthKey(), mts);
			}
		}
	}

	/**
	 * Follows the daily pattern, with allMonthlyStats keyed by month key and shared by all three
	 * categories.
	 */
	public void cacheMonthlyStatsAll(List<UserMonthlyTrainingStatBean> items, int pageIndex) {
		cachePeriodAll(monthly, items, pageIndex);
		if (items != null) {
			for(UserMonthlyTrainingStatBean mts : items) {
				allMonthlyStats.put(mts.getMonthKey(), mts);
			}
		}
	}

	public void cacheMonthlyStatsRun(List<UserMonthlyTrainingStatBean> items, int pageIndex) {
		cachePeriodRun(monthly, items, pageIndex);
		if (items != null) {
			for(UserMonthlyTrainingStatBean mts : items) {
				allMonthlyStats.put(mts.getMonthKey(), mts);
			}
		}
	}

	public void cacheMonthlyStatsVideo(List<UserMonthlyTrainingStatBean> items, int pageIndex) {
		cachePeriodVideo(monthly, items, pageIndex);
		if (items != null) {
			for(UserMonthlyTrainingStatBean mts : items) {
				allMonthlyStats.put(mts.getMonthKey(), mts);
			}
		}
	}

	/**
	 * Weekly details follow the daily ones: future keys a separate history list inside the weekly
	 * period.
	 */
	public void cacheWeeklyDetailAll(long future, List<UserTrainingHistoryBean> items, int pageIndex) {
		cachePeriodDetailAll(weekly, future, items, pageIndex);
	}

	public void cacheWeeklyDetailRun(long future, List<UserTrainingHistoryBean> items, int pageIndex) {
		cachePeriodDetailRun(weekly, future, items, pageIndex);
	}

	public void cacheWeeklyDetailVideo(long future, List<UserTrainingHistoryBean> items, int pageIndex) {
		cachePeriodDetailVideo(weekly, future, items, pageIndex);
	}

	/**
	 * Follows the daily pattern, with allWeeklyStats keyed by week key and shared by all three
	 * categories.
	 */
	public void cacheWeeklyStatsAll(List<UserWeeklyTrainingStatBean> items, int pageIndex) {
		cachePeriodAll(weekly, items, pageIndex);
		if (items != null) {
			for(UserWeeklyTrainingStatBean wts : items) {
				allWeeklyStats.put(wts.getWeekKey(), wts);
			}
		}
	}

	public void cacheWeeklyStatsRun(List<UserWeeklyTrainingStatBean> items, int pageIndex) {
		cachePeriodRun(weekly, items, pageIndex);
		if (items != null) {
			for(UserWeeklyTrainingStatBean wts : items) {
				allWeeklyStats.put(wts.getWeekKey(), wts);
			}
		}
	}

	public void cacheWeeklyStatsVideo(List<UserWeeklyTrainingStatBean> items, int pageIndex) {
		cachePeriodVideo(weekly, items, pageIndex);
		if (items != null) {
			for(UserWeeklyTrainingStatBean wts : items) {
				allWeeklyStats.put(wts.getWeekKey(), wts);
			}
		}
	}
	/**
	 * Everything is emptied in place. The Daily, Weekly, Monthly and All objects themselves are
	 * kept, so a caller holding one sees it become empty rather than detached.
	 */
	public void clear() {
		allDetailHistories.clear();
		allDailyStats.clear();
		allWeeklyStats.clear();
		allMonthlyStats.clear();
		Period.clear(daily);
		Period.clear(weekly);
		Period.clear(monthly);
		All.clear(all);
	}

	public All getAll() {
		return all;
	}

	public Map<String, UserDailyTrainingStatBean> getAllDailyStats() {
		return allDailyStats;
	}

	public Map<Long, UserTrainingHistoryBean> getAllDetailHistories() {
		return allDetailHistories;
	}

	public Map<String, UserMonthlyTrainingStatBean> getAllMonthlyStats() {
		return allMonthlyStats;
	}

	public Map<String, UserWeeklyTrainingStatBean> getAllWeeklyStats() {
		return allWeeklyStats;
	}

	public Daily getDaily() {
		return daily;
	}

	public Monthly getMonthly() {
		return monthly;
	}

	public Weekly getWeekly() {
		return weekly;
	}

	public void setAll(All all) {
		this.all = all;
	}

	public void setAllDailyStats(Map<String, UserDailyTrainingStatBean> allDailyStats) {
		this.allDailyStats = allDailyStats;
	}

	public void setAllDetailHistories(Map<Long, UserTrainingHistoryBean> allDetailHistories) {
		this.allDetailHistories = allDetailHistories;
	}

	public void setAllMonthlyStats(Map<String, UserMonthlyTrainingStatBean> allMonthlyStats) {
		this.allMonthlyStats = allMonthlyStats;
	}

	public void setAllWeeklyStats(Map<String, UserWeeklyTrainingStatBean> allWeeklyStats) {
		this.allWeeklyStats = allWeeklyStats;
	}

	public void setDaily(Daily daily) {
		this.daily = daily;
	}

	public void setMonthly(Monthly monthly) {
		this.monthly = monthly;
	}

	public void setWeekly(Weekly weekly) {
		this.weekly = weekly;
	}
	/**
	 * Created with the cache; the setters can replace them, and later cache and clear calls then
	 * act on the new objects.
	 */
	Daily daily = new Daily();
	Weekly weekly = new Weekly();
	Monthly monthly = new Monthly();
	All all = new All();

	/**
	 * Keyed by history id; filled only through cacheHistoryDetail, which receives every period
	 * detail page.
	 */
	Map<Long, UserTrainingHistoryBean> allDetailHistories = new ConcurrentHashMap<Long, UserTrainingHistoryBean>();
	/**
	 * Keyed by the stat's own day, week or month key, with all three categories merged into each
	 * map.
	 */
	Map<String, UserDailyTrainingStatBean> allDailyStats = new ConcurrentHashMap<String, UserDailyTrainingStatBean>();
	Map<String, UserWeeklyTrainingStatBean> allWeeklyStats = new ConcurrentHashMap<String, UserWeeklyTrainingStatBean>();
	Map<String, UserMonthlyTrainingStatBean> allMonthlyStats = new ConcurrentHashMap<String, UserMonthlyTrainingStatBean>();
}
