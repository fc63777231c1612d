/*
 * Singleton service that loads training recommendations and a user's training statistics and
 * histories from the server, and keeps some of the results in memory and on disk. Most query
 * methods build a request, run it through ActionTask, copy a successful result into the shared
 * HistoryCache, the recommend list or the syllabus-history map, and then pass the result to the
 * caller's callback if one was given. Recommendations, the bookkeeping of newly recommended ids
 * and syllabus histories are saved through FileUtil and read back in initImpl, so init has to run
 * before those in-memory copies hold anything. queryRecommends and querySyllabusHistories can
 * answer from memory with a built success response that carries a CachedAction and a null request.
 */
package com.talrizo.core.business.train;

import android.content.Context;

import com.talrizo.core.api.CachedAction;
import com.talrizo.core.h.k.training.ListTrainingRecommendsBasicRequest;
import com.talrizo.core.h.k.training.ListTrainingRecommendsByExprRequest;
import com.talrizo.core.api.training.LoadUserDailyTrainingStatRequest;
import com.talrizo.core.api.training.LoadUserMonthlyTrainingStatByKeysRequest;
import com.talrizo.core.api.training.LoadUserMonthlyTrainingStatRequest;
import com.talrizo.core.api.training.LoadUserTrainingHistoriesRequest;
import com.talrizo.core.api.training.LoadUserTrainingHistoryPageRequest;
import com.talrizo.core.api.training.LoadUserTrainingHistoryRequest;
import com.talrizo.core.api.training.LoadUserWeeklyTrainingStatRequest;
import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.TrainingRecommendBean;
import com.talrizo.core.bean.UserDailyTrainingStatBean;
import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.UserWeeklyTrainingStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.TrainingRecommendGroupResponseBean;
import com.talrizo.core.bean.response.TrainingRecommendsResponseBean;
import com.talrizo.core.bean.response.UserDailyTrainingStatsResponseBean;
import com.talrizo.core.bean.response.UserMonthlyTrainingStatsResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryResponseBean;
import com.talrizo.core.bean.response.UserWeeklyTrainingStatsResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.syllabus.SyllabusItem;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance holds all of this state, so every screen that calls into it reads and writes
 * the same recommend list, new-id sets, history cache and syllabus map.
 */
public class TrainManager extends InitOnceBusiness {

    /**
     * Records every recommended plan and program id seen so far and which of them are still
     * flagged as new. initImpl swaps it for the saved copy when one loads, and release replaces it
     * with empty sets.
     */
    NewRecommends newRecommends = new NewRecommends();
	
    
    /**
     * Shared store for stat and history pages, filled only from the success branches of the query
     * callbacks. release clears it in place; the field itself is never reassigned.
     */
    HistoryCache historyCache = new HistoryCache();

	private static final TrainManager instance;
	
	static{
		// Created eagerly in the static initializer, which the JVM runs once during class
		// initialization, so getInstance never sees a null or a second instance.
		instance = new TrainManager();
	}
	
	public static TrainManager getInstance(){
		return instance;
	}


    
    /**
     * Null until initImpl loads a saved list or queryRecommends succeeds. A successful fetch
     * replaces the whole list rather than editing it, and both getMatchedRecommend and
     * queryRecommends check for null before using it.
     */
    List<TrainingRecommendBean> recommends;

    /**
     * Keyed by syllabus plan item id. As a ConcurrentHashMap it rejects null keys and values, so
     * writers must never pass a null item id. initImpl merges into this same instance instead of
     * replacing it, so the map returned by getSyllabusHistories stays live.
     */
    Map<Integer, UserTrainingHistoryBean> syllabusHistories = new ConcurrentHashMap<Integer, UserTrainingHistoryBean>();
    
    /**
     * Turns the user's goal label into the numeric goal that TrainingRecommendBean.getGoal is
     * compared with. The first two labels both give 1, the third gives 3 and the fourth gives 2.
     * Null or any other text gives 0, which getMatchedRecommend treats as unset and replaces with
     * 1 on its second pass.
     */
    private int getTrainGoalFix(String trainGoal){
    	if (trainGoal != null){
    		if (trainGoal.equals("减脂") || trainGoal.equals("减肥")){
    			return 1;
    		}else if (trainGoal.equals("增肌")){
    			return 3;
    		}else if (trainGoal.equals("塑形")){
    			return 2;
    		}
    	}
    	return 0;
    }
    
	/**
	 * Writes the recommend list and the new-id bookkeeping under two separate file keys that
	 * initImpl reads back. It runs on whatever thread calls it: the clear and remove methods call
	 * it from a background queue, while queryRecommends calls it directly inside its result
	 * callback.
	 */
	private void storeRecommend(Context context){
		FileUtil.save(context, "KEY_FILE_TRAIN_RECOMMEND", recommends);
		
		FileUtil.save(context, "KEY_FILE_TRAIN_RECOMMEND_NEW_IDS", newRecommends);
	}
	
	/**
	 * Saves the whole syllabus-history map each time, not just the changed entries.
	 * querySyllabusHistories calls it after merging a fetched batch, and updateSyllabusHistory
	 * calls it after a single change.
	 */
	private void storeSyllabusHistoryCache(Context context){
		FileUtil.save(context, "KEY_FILE_SYLLABUS_HISTORY", syllabusHistories);
	}

	/**
	 * Drops only the new-id bookkeeping and the history cache; recommends and syllabusHistories
	 * stay in memory. Nothing is written to disk here, so the files saved earlier are left as they
	 * were.
	 */
	@Override
	public void release() {
        newRecommends = new NewRecommends();
        historyCache.clear();
	}

	/**
	 * Unflags every new program at once and saves on a background queue. When the set is already
	 * empty, the size check skips both the clear and the disk write.
	 */
	public void clearNewRecommendPrograms(final Context context) {
        if(newRecommends.newProgram.size() > 0) {
            newRecommends.newProgram.clear();
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    storeRecommend(context);
                }
            });
        }
    }

	/**
	 * Same as clearNewRecommendPrograms, but for the new-syllabus set. The program flags are
	 * untouched, although storeRecommend writes both sets together.
	 */
	public void clearNewRecommendSyllabus(final Context context) {
        if(newRecommends.newSyllabus.size() > 0) {
            newRecommends.newSyllabus.clear();
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    storeRecommend(context);
                }
            });
        }
    }

	public HistoryCache getHistoryCache() {
        return historyCache;
    }

	/**
	 * Returns the live list, which may be null before the first load. After each successful
	 * queryRecommends the field points to a new list, so a list a caller kept from earlier will
	 * not reflect later fetches.
	 */
	public List<TrainingRecommendBean> getAllRecommends() {
        return recommends;
    }

	/**
	 * Returns the map itself rather than a copy, so any change a caller makes affects what
	 * querySyllabusHistories finds and what the next save writes.
	 */
	public Map<Integer, UserTrainingHistoryBean> getSyllabusHistories() {
        return syllabusHistories;
    }

	/**
	 * Picks the recommend for the current user in up to three passes: exact gender and goal, then
	 * the same with unset values defaulted, then simply the first recommend. Example: a user with
	 * gender 0 and a null goal searches for (0, 0); if no recommend has that pair it retries with
	 * (2, 1), and failing that returns recommends.get(0). Returns null when the list is null or
	 * empty. A current user must be set, because its gender and goal are read without a null
	 * check.
	 */
	public TrainingRecommendBean getMatchedRecommend(){
    	if (recommends != null){
    		int gender = ContextManager.getInstance().getCurrentUser().getGender();
    		int goal = getTrainGoalFix(ContextManager.getInstance().getCurrentUser().getTrainGoal());
    		for(TrainingRecommendBean r : recommends){
    			if (r.getGender() == gender && r.getGoal() == goal){
    				return r;
    			}
    		}
    		
    		// Defaults only the values that were 0 (gender becomes 2, goal becomes 1). When
    		// neither was 0, the second loop repeats the first search unchanged and cannot find
    		// anything new.
    		if (gender == 0){
    			gender = 2;
    		}
    		if (goal == 0){
    			goal = 1;
    		}

    		for(TrainingRecommendBean r : recommends){
    			if (r.getGender() == gender && r.getGoal() == goal){
    				return r;
    			}
    		}
    	}
    	
    	// Reached when neither pass matched, or when recommends is null, in which case the result
    	// is null.
    	return recommends != null && recommends.size() > 0 ? recommends.get(0) : null;
    }
    
	/**
	 * Restores what storeRecommend and storeSyllabusHistoryCache saved. The recommend list is
	 * taken as loadList returns it. The new-id object replaces the empty default only when a saved
	 * copy loads, so a missing file leaves fresh empty sets.
	 */
	@Override
	protected void initImpl(Context context) {
		recommends = FileUtil.loadList(context, "KEY_FILE_TRAIN_RECOMMEND", TrainingRecommendBean.class);
		
		NewRecommends newRecommend = FileUtil.loadObject(context, "KEY_FILE_TRAIN_RECOMMEND_NEW_IDS", NewRecommends.class);
		if (newRecommend != null){
			this.newRecommends = newRecommend;
		}
		
		Map<Integer, UserTrainingHistoryBean> map = FileUtil.loadMap(context, "KEY_FILE_SYLLABUS_HISTORY", Integer.class,UserTrainingHistoryBean.class);
		if (map != null) {
		    // Merged into the existing map rather than assigned, which keeps the instance handed
		    // out by getSyllabusHistories valid. A saved entry overwrites any in-memory entry that
		    // has the same item id.
		    syllabusHistories.putAll(map);
		}
	}
	
	/**
	 * Bookkeeping saved alongside the recommend list. The two all-sets collect every plan id and
	 * program id returned by successful fetches. The two new-sets hold ids that showed up after
	 * the known sets were first filled and that have not yet been cleared or removed. TrainManager
	 * reads and writes the fields directly, while the getters and setters expose the same set
	 * objects.
	 */
	static class NewRecommends extends BaseBean {
	    
	    /**
	     * Filled from getTrainingPlanIds. While it is empty, queryRecommends flags no plan as new,
	     * which is what keeps the very first fetch from marking everything.
	     */
	    Set<Integer> allSyllabus = new HashSet<Integer>();
	    /**
	     * Filled from both the VIP and the free program id lists of each recommend; its emptiness
	     * plays the same role for program flags.
	     */
	    Set<Integer> allPrograms = new HashSet<Integer>();

	    /**
	     * Plan ids that turned up after the first fetch, drained by clearNewRecommendSyllabus and
	     * removeNewRecommendSyllabus.
	     */
	    Set<Integer> newSyllabus = new HashSet<Integer>();
        Set<Integer> newProgram = new HashSet<Integer>();
        
        public Set<Integer> getAllPrograms() {
            return allPrograms;
        }

        public Set<Integer> getAllSyllabus() {
            return allSyllabus;
        }

        public Set<Integer> getNewProgram() {
            return newProgram;
        }

        public Set<Integer> getNewSyllabus() {
            return newSyllabus;
        }

        public void setAllPrograms(Set<Integer> allPrograms) {
            this.allPrograms = allPrograms;
        }

        public void setAllSyllabus(Set<Integer> allSyllabus) {
            this.allSyllabus = allSyllabus;
        }

        public void setNewProgram(Set<Integer> newProgram) {
            this.newProgram = newProgram;
        }

        public void setNewSyllabus(Set<Integer> newSyllabus) {
            this.newSyllabus = newSyllabus;
        }
    };
	
	/**
	 * The int is boxed to an Integer for the lookup, which matches the Integer ids that
	 * queryRecommends adds.
	 */
	public boolean isNewRecommendSyllabus(int id) {
	    return newRecommends.newSyllabus.contains(id);
	}
	
	/**
	 * Reports whether a program id is still flagged. It reads the same set that
	 * clearNewRecommendPrograms and removeNewRecommendProgram drain.
	 */
	public boolean isNewestRecommendProgram(int id) {
        return newRecommends.newProgram.contains(id);
    }
    
    /**
     * Type 0 with no filter and no period key, which every run and video variant narrows down. A
     * successful page is cached in the all-detail slot under its page number. size is only
     * forwarded to the request.
     */
    public void queryAllTrainingHistoryAll(final Context context, final int page, int size,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        queryUserTrainingHistory(context, page, size, 0, null, null,
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            // Stored under the requested page number, so calls for later pages add
                            // to the cached pages rather than replacing page 0.
                            historyCache.cacheAllDetailAll(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Type 1 with a day key. The key comes from the stat's update time, or from now when stat is
     * null. The cached page is filed under stat.getId(), and only when stat is non-null.
     */
    public void queryAllTrainingHistoryDay(final Context context, final int page, int size, final UserDailyTrainingStatBean stat,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        queryUserTrainingHistory(context, page, size, 1, null, TimeUtils.getDayKey(stat != null ? stat.getUpdateTime() : new Date()),
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result) && stat != null) {
                            historyCache.cacheDailyDetailAll(stat.getId(), result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Month counterpart of the day variant: it sends type 3 with a month key taken from the stat's
     * update time, or from now when stat is null. A successful page is filed under stat.getId() in
     * the monthly slot only when stat is non-null, and the callback runs either way.
     */
    public void queryAllTrainingHistoryMonth(final Context context, final int page, int size, final UserMonthlyTrainingStatBean stat,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        queryUserTrainingHistory(context, page, size, 3, null, TimeUtils.getMonthKey(stat != null ? stat.getUpdateTime() : new Date()),
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result) && stat != null) {
                            historyCache.cacheMonthlyDetailAll(stat.getId(), result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Week counterpart of the day variant: it sends type 2 with a week key from the stat's update
     * time or from now. Caching needs both a success and a non-null stat, because the page is
     * filed under stat.getId().
     */
    public void queryAllTrainingHistoryWeek(final Context context, final int page, int size, final UserWeeklyTrainingStatBean stat,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        this.queryUserTrainingHistory(context, page, size, 2, null, TimeUtils.getWeekKey(stat != null ? stat.getUpdateTime() : new Date()),
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result) && stat != null) {
                            historyCache.cacheWeeklyDetailAll(stat.getId(), result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Fetches one page of the current user's daily stats with a null type filter, while the run
     * variant passes 2 and the video variant passes 1. A current user must be set, since its id is
     * read without a null check.
     */
    public void queryDailyTrainingStatAll(final Context context, final int page, int size,
            final ResultCallback<UserDailyTrainingStatsResponseBean> callback) {
        ActionTask.execute(new LoadUserDailyTrainingStatRequest(context,
                ContextManager.getInstance().getCurrentUser().getId(), page, size, null),
                UserDailyTrainingStatsResponseBean.class,
                new ResultCallback<UserDailyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserDailyTrainingStatsResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            // Success is stored under the requested page number, so fetching page
                            // 1 adds to the cached pages rather than replacing page 0.
                            historyCache.cacheDailyStatsVideo(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Same request with type filter 2. A successful page goes to the run slot of the daily stats
     * cache, under its page number.
     */
    public void queryDailyTrainingStatRun(final Context context, final int page, int size,
            final ResultCallback<UserDailyTrainingStatsResponseBean> callback) {
        ActionTask.execute(new LoadUserDailyTrainingStatRequest(context,
                ContextManager.getInstance().getCurrentUser().getId(), page, size, Integer.valueOf(2)),
                UserDailyTrainingStatsResponseBean.class,
                new ResultCallback<UserDailyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserDailyTrainingStatsResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheDailyStatsRun(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Same request with type filter 1. A successful page goes to the video slot of the daily stats
     * cache, under its page number.
     */
    public void queryDailyTrainingStatVideo(final Context context, final int page, int size,
            final ResultCallback<UserDailyTrainingStatsResponseBean> callback) {
        ActionTask.execute(new LoadUserDailyTrainingStatRequest(context,
                ContextManager.getInstance().getCurrentUser().getId(), page, size, Integer.valueOf(1)),
                UserDailyTrainingStatsResponseBean.class,
                new ResultCallback<UserDailyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserDailyTrainingStatsResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheDailyStatsVideo(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Fetches the monthly stats for the given month keys in one request without paging, which is
     * why the success branch caches them with no page number.
     */
    public void queryLoadMonthlyTrainingStatByKeys(final Context context, Collection<String> monthKeys, 
            final ResultCallback<UserMonthlyTrainingStatsResponseBean> callback) {
        ActionTask.execute(new LoadUserMonthlyTrainingStatByKeysRequest(context,
                ContextManager.getInstance().getCurrentUser().getId(), monthKeys),
                UserMonthlyTrainingStatsResponseBean.class,
                new ResultCallback<UserMonthlyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserMonthlyTrainingStatsResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheMonthlyStats(result.getData());
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Monthly counterpart of queryDailyTrainingStatAll, with a null type filter and the page
     * stored by number. A current user must be set.
     */
    public void queryMonthlyTrainingStatAll(final Context context, final int page, int size,
            final ResultCallback<UserMonthlyTrainingStatsResponseBean> callback) {
        ActionTask.execute(new LoadUserMonthlyTrainingStatRequest(context,
                ContextManager.getInstance().getCurrentUser().getId(), page, size, null),
                UserMonthlyTrainingStatsResponseBean.class,
                new ResultCallback<UserMonthlyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserMonthlyTrainingStatsResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheMonthlyStatsVideo(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Monthly stats with type filter 2. A successful page goes to the run slot under its page
     * number.
     */
    public void queryMonthlyTrainingStatRun(final Context context, final int page, int size,
            final ResultCallback<UserMonthlyTrainingStatsResponseBean> callback) {
        ActionTask.execute(new LoadUserMonthlyTrainingStatRequest(context,
                ContextManager.getInstance().getCurrentUser().getId(), page, size, Integer.valueOf(2)),
                UserMonthlyTrainingStatsResponseBean.class,
                new ResultCallback<UserMonthlyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserMonthlyTrainingStatsResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheMonthlyStatsRun(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Monthly stats with type filter 1. A successful page goes to the video slot under its page
     * number.
     */
    public void queryMonthlyTrainingStatVideo(final Context context, final int page, int size,
            final ResultCallback<UserMonthlyTrainingStatsResponseBean> callback) {
        ActionTask.execute(new LoadUserMonthlyTrainingStatRequest(context,
                ContextManager.getInstance().getCurrentUser().getId(), page, size, Integer.valueOf(1)),
                UserMonthlyTrainingStatsResponseBean.class,
                new ResultCallback<UserMonthlyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserMonthlyTrainingStatsResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheMonthlyStatsVideo(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Answers from memory when the configured recommend version is non-blank, equals the version
     * saved after the last successful fetch, and a non-empty list is loaded. In that case the
     * callback gets a status "1" response built from the loaded list, together with a CachedAction
     * and a null request. Example: config version X, saved version X and three loaded recommends
     * returns at once; a saved version Y, a blank config version or an empty list leads to a
     * network fetch instead.
     */
    public void queryRecommends(final Context context, 
            final ResultCallback<TrainingRecommendsResponseBean> callback) {
        // Held in a final local, so the version compared here is the same one saved on success,
        // even if the configuration changes while the request is running.
        final String trVersion = SystemConfigManager.getInstance().getTrVersion();
        String currentTrVersion = SimpleCache.getInstance().getString("KEYSC_S_TR_VERSION");
        if(trVersion != null && trVersion.trim().length() > 0 && trVersion.equals(currentTrVersion)) {
            if(recommends != null && recommends.size() > 0) {
                if(callback != null) {
                    TrainingRecommendsResponseBean data = new TrainingRecommendsResponseBean();
                    data.setStatus("1");
                    data.setRecommends(recommends);
                    callback.actionFinished(null, new CachedAction(), data);
                }
                return;
            }
        }
        ActionTask.execute(new ListTrainingRecommendsBasicRequest(context),
                TrainingRecommendsResponseBean.class,
                new ResultCallback<TrainingRecommendsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            TrainingRecommendsResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            // The list is replaced first. New-id detection must then run before
                            // the merge into the known sets in the second loop; merging first
                            // would make every id already known, and nothing would be flagged.
                            recommends = result.getRecommends();
                            for(TrainingRecommendBean r : result.getRecommends()) {

                                // Skipped while no plan ids are known, so the first successful
                                // fetch, and any fetch after release has emptied the sets, flags
                                // nothing as new. Every recommend is compared with the set as it
                                // was before this response, because the merge happens only in the
                                // loop below.
                                if(newRecommends.allSyllabus.size() > 0) {
                                    // 检查是否有新的训练计划被推荐
                                    newRecommends.newSyllabus.addAll(CommonUtils.getUnExistObjs(newRecommends.allSyllabus, r.getTrainingPlanIds()));
                                }

                                // Same rule for programs. The VIP and free id lists are both
                                // compared with the single known-program set, so an id that moves
                                // from one list to the other is not flagged.
                                if(newRecommends.allPrograms.size() > 0) {
                                    // 检查是否有新的课程被推荐
                                    newRecommends.newProgram.addAll(CommonUtils.getUnExistObjs(newRecommends.allPrograms, r.getVipProgramIds()));
                                    newRecommends.newProgram.addAll(CommonUtils.getUnExistObjs(newRecommends.allPrograms, r.getFreeProgramIds()));
                                }
                            }

                            // Records every id in this response as known, so the next fetch
                            // compares against it. The sets are only added to, never trimmed, so
                            // an id that drops out of the recommendations stays known.
                            for(TrainingRecommendBean r : result.getRecommends()) {
                                newRecommends.allSyllabus.addAll(r.getTrainingPlanIds());
                                newRecommends.allPrograms.addAll(r.getVipProgramIds());
                                newRecommends.allPrograms.addAll(r.getFreeProgramIds());
                            }

                            // Saves the new list and the updated id sets before the version is
                            // recorded below. This write runs on the callback's thread rather than
                            // on a background queue.
                            storeRecommend(context);

                            // Recording the version lets the next call take the in-memory shortcut
                            // above. It is reached only on success, so after a failed fetch the
                            // previously saved version stays in place.
                            SimpleCache.getInstance().putString("KEYSC_S_TR_VERSION", trVersion);
                            SimpleCache.getInstance().save();
                            
                        }
                        // The callback receives the server result whether or not it succeeded;
                        // only the caching above depends on success.
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Run counterpart of the unfiltered query: type 0 and no period key with filter {3}, where the
     * video variants use {1, 2}. Success is cached in the all-detail run slot under the page
     * number.
     */
    public void queryRunTrainingHistoryAll(final Context context, final int page, int size,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        queryUserTrainingHistory(context, page, size, 0,
                new int[] { 3 }, null,
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheAllDetailRun(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * The key is computed once before the request, from the stat's update time or from now. A
     * success with a non-null stat caches the page in the daily run slot under stat.getId().
     */
    public void queryRunTrainingHistoryDay(final Context context, final int page, int size, final UserDailyTrainingStatBean stat,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        final String key = TimeUtils.getDayKey(stat != null ? stat.getUpdateTime() : new Date()); 
        queryUserTrainingHistory(context, page, size, 1, new int[] { 3 }, key,
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result) && stat != null) {
                            historyCache.cacheDailyDetailRun(stat.getId(), result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Run history for a month: type 3, filter {3} and a month key from the stat or from now.
     * Caching in the monthly run slot needs a non-null stat.
     */
    public void queryRunTrainingHistoryMonth(final Context context, final int page, int size, final UserMonthlyTrainingStatBean stat,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        String key = TimeUtils.getMonthKey(stat != null ? stat.getUpdateTime() : new Date());
        queryUserTrainingHistory(context, page, size, 3, new int[] { 3 }, key,
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result) && stat != null) {
                            historyCache.cacheMonthlyDetailRun(stat.getId(), result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Run history for a week: type 2, filter {3} and a week key from the stat or from now. Caching
     * in the weekly run slot needs a non-null stat.
     */
    public void queryRunTrainingHistoryWeek(final Context context, final int page, int size, final UserWeeklyTrainingStatBean stat,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        String key = TimeUtils.getWeekKey(stat != null ? stat.getUpdateTime() : new Date());
        this.queryUserTrainingHistory(context, page, size, 2, new int[] { 3 }, key,
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result) && stat != null) {
                            historyCache.cacheWeeklyDetailRun(stat.getId(), result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Collects the training history for each task in the plan that has a uthId. It serves the task
     * from syllabusHistories when its item id is cached and fetches all the rest in one request.
     * rMap links each uthId to its item id, so fetched histories without a plan item id can still
     * be filed. Example: tasks with uthIds 10, 11 and 12 where only 11's item is cached give list
     * = [history of 11] and ids = [10, 12].
     */
    public void querySyllabusHistories(final Context context, final SyllabusPlan plan, final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        final List<UserTrainingHistoryBean> list = new ArrayList<UserTrainingHistoryBean>();
        
        final Map<Long, Integer> rMap = new HashMap<Long, Integer>();
        
        List<Long> ids = new ArrayList<Long>();
        if(plan != null) {
            for(SyllabusPlanDay day : plan.getPlans()) {
                for(SyllabusItem t : day.getTasks()) {
                    // Tasks without a uthId are left out entirely: they are neither looked up,
                    // fetched nor returned.
                    if(null == t.getUthId()) continue;
                    // The lookup uses the item id, not the uthId, and the item id must be non-null
                    // here because ConcurrentHashMap.get rejects a null key.
                    UserTrainingHistoryBean b = syllabusHistories.get(t.getItemId());
                    if(b != null) {
                        list.add(b);
                    }else {
                        ids.add(t.getUthId());
                    }
                    // Filled for cached tasks as well, but only the fetched ids are looked up in
                    // it later.
                    rMap.put(t.getUthId(), t.getItemId());
                }
            }
        }

        // Reached with a null plan, a plan whose tasks have no uthId, or a plan whose histories
        // are all cached. The callback then gets a status "1", last-page response holding only the
        // cached entries, with no network call.
        if(ids.size() == 0) {
            if(callback != null) {
                UserTrainingHistoryPageResponseBean data = new UserTrainingHistoryPageResponseBean();
                data.setStatus("1");
                data.setData(list);
                data.setLast(true);
                callback.actionFinished(null, new CachedAction(), data);
            }
            return;
        }
        
        // plan is non-null inside this callback, because ids can only be non-empty when plan was
        // non-null.
        this.queryUserTrainingHistoriesById(context, ids, new ResultCallback<UserTrainingHistoryPageResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                if(ResponseBean.isSuccess(result) && result.getData() != null) {
                    Integer itemId;
                    for(UserTrainingHistoryBean b : result.getData()) {
                        // The plan item id sent by the server wins, and the one recorded in rMap
                        // is the fallback.
                        if(b.getPlanItemId() != null) {
                            itemId = b.getPlanItemId();
                        }else {
                            itemId = rMap.get(b.getId());
                        }
                        // A history whose item id cannot be found is not cached, but the addAll
                        // below still returns it to the caller.
                        if(null == itemId) continue;
                        b.setPlanId(plan.getPlanId());
                        b.setPlanItemId(itemId);
                        // Each entry is stamped with this plan's id and its item id before
                        // caching, so later plan lookups find it under that item.
                        syllabusHistories.put(itemId, b);
                    }
                    
                    // Saved on the callback's thread, whereas updateSyllabusHistory saves on a
                    // background queue.
                    storeSyllabusHistoryCache(context);
                    
                    // Cached entries come first, followed by the fetched ones in server order. On
                    // failure the callback gets the raw result without the cached entries.
                    list.addAll(result.getData());
                    result.setData(list);
                }
                if(callback != null) callback.actionFinished(request, response, result);

            }
        });
    }

    /**
     * Pass-through: the grouped recommend result is neither cached nor changed before it reaches
     * the callback.
     */
    public void queryTrainLabelRecommends(final Context context, 
            final ResultCallback<TrainingRecommendGroupResponseBean> callback) {
        ActionTask.execute(new ListTrainingRecommendsByExprRequest(context),
                TrainingRecommendGroupResponseBean.class,
                new ResultCallback<TrainingRecommendGroupResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            TrainingRecommendGroupResponseBean result) {
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Loads several histories by id in one request and stores a successful batch in the history
     * cache before the caller's callback runs. querySyllabusHistories relies on this, so its
     * fetched entries end up in both caches.
     */
    public void queryUserTrainingHistoriesById(final Context context, Collection<Long> ids,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        ActionTask.execute(new LoadUserTrainingHistoriesRequest(context, ids),
                UserTrainingHistoryPageResponseBean.class,
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheHistoryDetail(result.getData());
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Shared request behind every paged history query above. It does no caching itself, so each
     * caller caches in its own callback. Callers here pair type 0 with a null key, 1 with a day
     * key, 2 with a week key and 3 with a month key, and pass filters of null, {3} or {1, 2}.
     */
    public void queryUserTrainingHistory(Context context, int page, int size, int type,
            int[] filters, String periodKey,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        ActionTask.execute(new LoadUserTrainingHistoryPageRequest(context, page, size, type,
                                filters, periodKey), UserTrainingHistoryPageResponseBean.class,
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserTrainingHistoryPageResponseBean result) {
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

	/**
	 * Wraps the single history in a one-element list so it goes through the same
	 * cacheHistoryDetail path as batches. A success that carries no history is passed on without
	 * caching.
	 */
	public void queryUserTrainingHistoryById(Context context, long id,
            final ResultCallback<UserTrainingHistoryResponseBean> callback) {
        ActionTask.execute(new LoadUserTrainingHistoryRequest(context, id),
                UserTrainingHistoryResponseBean.class,
                new ResultCallback<UserTrainingHistoryResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserTrainingHistoryResponseBean result) {
                        if(ResponseBean.isSuccess(result) && result.getHistory() != null) {
                            historyCache.cacheHistoryDetail(Arrays.asList(result.getHistory()));
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Video counterpart of the unfiltered query: type 0 and no period key with filter {1, 2}.
     * Success is cached in the all-detail video slot under the page number.
     */
    public void queryVideoTrainingHistoryAll(final Context context, final int page, int size,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        queryUserTrainingHistory(context, page, size, 0,
                new int[] { 1, 2 }, null,
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheAllDetailVideo(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }
    
    /**
     * Key is computed from the stat's update time or from now. A success with a non-null stat
     * caches the page in the daily video slot under stat.getId().
     */
    public void queryVideoTrainingHistoryDay(final Context context, final int page, int size, final UserDailyTrainingStatBean stat,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        final String key = TimeUtils.getDayKey(stat != null ? stat.getUpdateTime() : new Date()); 
        queryUserTrainingHistory(context, page, size, 1, new int[] { 1, 2 }, key,
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result) && stat != null) {
                            historyCache.cacheDailyDetailVideo(stat.getId(), result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Video history for a month: type 3, filter {1, 2} and a month key. Caching in the monthly
     * video slot needs a non-null stat.
     */
    public void queryVideoTrainingHistoryMonth(final Context context, final int page, int size, final UserMonthlyTrainingStatBean stat,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        String key = TimeUtils.getMonthKey(stat != null ? stat.getUpdateTime() : new Date());
        queryUserTrainingHistory(context, page, size, 3, new int[] { 1, 2 }, key,
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result) && stat != null) {
                            historyCache.cacheMonthlyDetailVideo(stat.getId(), result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Video history for a week: type 2, filter {1, 2} and a week key. Caching in the weekly video
     * slot needs a non-null stat.
     */
    public void queryVideoTrainingHistoryWeek(final Context context, final int page, int size, final UserWeeklyTrainingStatBean stat,
            final ResultCallback<UserTrainingHistoryPageResponseBean> callback) {
        String key = TimeUtils.getWeekKey(stat != null ? stat.getUpdateTime() : new Date());
        this.queryUserTrainingHistory(context, page, size, 2, 
                new int[] { 1, 2 }, key,
                new ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                        if(ResponseBean.isSuccess(result) && stat != null) {
                            historyCache.cacheWeeklyDetailVideo(stat.getId(), result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Weekly stats with a null type filter, the page stored by number. A current user must be set,
     * since its id is read without a null check.
     */
    public void queryWeeklyTrainingStatAll(final Context context, final int page, int size,
            final ResultCallback<UserWeeklyTrainingStatsResponseBean> callback) {
        ActionTask.execute(new LoadUserWeeklyTrainingStatRequest(context,
                ContextManager.getInstance().getCurrentUser().getId(), page, size, null),
                UserWeeklyTrainingStatsResponseBean.class,
                new ResultCallback<UserWeeklyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserWeeklyTrainingStatsResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheWeeklyStatsVideo(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Weekly stats with type filter 2. A successful page goes to the run slot under its page
     * number.
     */
    public void queryWeeklyTrainingStatRun(final Context context, final int page, int size,
            final ResultCallback<UserWeeklyTrainingStatsResponseBean> callback) {
        ActionTask.execute(new LoadUserWeeklyTrainingStatRequest(context,
                ContextManager.getInstance().getCurrentUser().getId(), page, size, Integer.valueOf(2)),
                UserWeeklyTrainingStatsResponseBean.class,
                new ResultCallback<UserWeeklyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserWeeklyTrainingStatsResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheWeeklyStatsRun(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }

    /**
     * Weekly stats with type filter 1. A successful page goes to the video slot under its page
     * number.
     */
    public void queryWeeklyTrainingStatVideo(final Context context, final int page, int size,
            final ResultCallback<UserWeeklyTrainingStatsResponseBean> callback) {
        ActionTask.execute(new LoadUserWeeklyTrainingStatRequest(context,
                ContextManager.getInstance().getCurrentUser().getId(), page, size, Integer.valueOf(1)),
                UserWeeklyTrainingStatsResponseBean.class,
                new ResultCallback<UserWeeklyTrainingStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response,
                            UserWeeklyTrainingStatsResponseBean result) {
                        if(ResponseBean.isSuccess(result)) {
                            historyCache.cacheWeeklyStatsVideo(result.getData(), page);
                        }
                        if(callback != null) callback.actionFinished(request, response, result);
                    }
        });
    }
    
    /**
     * Unflags one program id and saves on a background queue. The contains check skips the disk
     * write when the id was not flagged. The int is boxed, so the set removes the element with
     * that value.
     */
    public void removeNewRecommendProgram(final Context context, int id) {
        if(newRecommends.newProgram.contains(id)) {
            newRecommends.newProgram.remove(id);
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    storeRecommend(context);
                }
            });
        }
    }

    /**
     * Unflags one syllabus id in the same way, with the write skipped when the id was not flagged.
     * Because storeRecommend saves both id sets, the program flags are written again too.
     */
    public void removeNewRecommendSyllabus(final Context context, int id) {
        if(newRecommends.newSyllabus.contains(id)) {
            newRecommends.newSyllabus.remove(id);
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    storeRecommend(context);
                }
            });
        }
    }

    /**
     * Adds or replaces the history for h's plan item id, then saves the whole map on the default
     * background queue. h and its plan item id must be non-null, because the map rejects null keys
     * and values. A later call for the same item overwrites the earlier entry.
     */
    public void updateSyllabusHistory(final Context context, final UserTrainingHistoryBean h) {
        syllabusHistories.put(h.getPlanItemId(), h);
        BackgroundExecutor.runOnDefaultQueue(new Runnable() {
            @Override
            public void run() {
                storeSyllabusHistoryCache(context);
            }
        });
    }
}
