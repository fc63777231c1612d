/*
 * Keeps the app's program catalogue and everything the current user does with programs: local
 * training plans, joined-program history, play statistics, comments and praise, follow rankings,
 * favourite videos and meditation plans. Most network methods run an ActionTask, fold a successful
 * response into one of the maps or lists held by the single shared instance, persist it through
 * FileUtil under a fixed key, post a NotificationCenter notice, and then pass the raw response on
 * to the caller's callback, in most methods on failure too. initImpl loads the persisted state in
 * a fixed order and then repairs and reschedules the plans against the loaded catalogue; release
 * clears the per-user state. Plans are rebuilt with fixTrainPlan when the catalogue changes,
 * rescheduled by arrangePlan, and synced with the server as ProgramSnapshot values through
 * getTranplanSnapshot and recoverTrainPlan.
 */
package com.talrizo.core.business.program;

import android.content.Context;
import android.text.format.DateUtils;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.NotificationCenter.NotificationListener;
import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.BaseRecommendFactor;
import com.talrizo.core.bean.CoachDescBean;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FollowTrainingBean;
import com.talrizo.core.bean.Meditation;
import com.talrizo.core.bean.MeditationPlan;
import com.talrizo.core.bean.PraiseProgramCommentBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramCategoryBean;
import com.talrizo.core.bean.ProgramCommentBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ProgramHistoryBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.RankDataBean;
import com.talrizo.core.bean.RecommendProgramBean;
import com.talrizo.core.bean.RecommendProgramSubjectBean;
import com.talrizo.core.bean.UnionBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserProgramDailyHistoryStatBean;
import com.talrizo.core.bean.UserProgramHistoryBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.UserVideoHistoryStatBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.DisposableTrainingBean;
import com.talrizo.core.bean.data.ProgramSnapshot;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.bean.favoritesvideos.UserFavVideo;
import com.talrizo.core.bean.favoritesvideos.response.ListFavVideoResponseBean;
import com.talrizo.core.bean.response.BooleanResponseBean;
import com.talrizo.core.bean.response.DakaTokenResponseBean;
import com.talrizo.core.bean.response.DisposableTrainingResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.bean.response.FinishTrainingResponseBean;
import com.talrizo.core.bean.response.FollowTrainingRankResponseBean;
import com.talrizo.core.bean.response.GetMeditationsResponse;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ListMeditationPlansResponse;
import com.talrizo.core.bean.response.ListTrainingRecommendsResponseBean;
import com.talrizo.core.bean.response.PraiseProgramCommentsResponseBean;
import com.talrizo.core.bean.response.ProgramCommentsResponseBean;
import com.talrizo.core.bean.response.ProgramHistoryResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ProgramSnapshotResponseBean;
import com.talrizo.core.bean.response.ProgramStatResponseBean;
import com.talrizo.core.bean.response.ProgramStatsResponseBean;
import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.bean.response.ProgramsCategoryTypeResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StringIdResponseBean;
import com.talrizo.core.bean.response.UserProgramHistoryResponseBean;
import com.talrizo.core.bean.response.UserProgramHistoryStatsResponseBean;
import com.talrizo.core.bean.response.UserVideoHistoryStatResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.Matcher2;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.DualResultCallback;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.h.video.videos.GetDisposableTrainingAction;
import com.talrizo.core.api.CachedAction;
import com.talrizo.core.api.PlainAction;
import com.talrizo.core.h.video.meditation.GetMeditationsAction;
import com.talrizo.core.h.video.meditation.ListMeditationPlansAction;
import com.talrizo.core.h.k.program.BatchProgramPlanJoinRequest;
import com.talrizo.core.h.k.program.GetProgramByIdsRequest;
import com.talrizo.core.h.k.program.ListTrainingRecommendsRequest;
import com.talrizo.core.h.k.program.ProgramCatRequest;
import com.talrizo.core.h.k.program.ProgramCatByTypeRequest;
import com.talrizo.core.request.content.program.ProgramHistoryRequest;
import com.talrizo.core.h.k.program.GetProgramsRequest;
import com.talrizo.core.h.k.program.ProgramPlanExitRequest;
import com.talrizo.core.h.k.program.ProgramPlanJoinRequest;
import com.talrizo.core.program.comment.CancelPraiseProgramComment;
import com.talrizo.core.program.comment.CommentProgram;
import com.talrizo.core.program.comment.DelProgramComment;
import com.talrizo.core.program.comment.GetProgramCommentByIds;
import com.talrizo.core.program.comment.GetProgramStat;
import com.talrizo.core.program.comment.GetProgramStats;
import com.talrizo.core.program.comment.LoadMoreProgramComments;
import com.talrizo.core.program.comment.LoadProgramCommentPage;
import com.talrizo.core.program.comment.PraiseProgramComment;
import com.talrizo.core.program.comment.RefreshProgramComments;
import com.talrizo.core.request.daka.GetDakaTokenRequest;
import com.talrizo.core.network.follow.training.FollowMonthTrainingTotal;
import com.talrizo.core.network.follow.training.FollowWeekTrainingTotal;
import com.talrizo.core.praise.CancelPraiseProgramRequest;
import com.talrizo.core.praise.GetPraiseProgramCommentByIdsRequest;
import com.talrizo.core.praise.IsProgramPraisedRequest;
import com.talrizo.core.praise.PraiseProgramRequest;
import com.talrizo.core.praise.ThankPraiseProgramCommentRequest;
import com.talrizo.core.h.j.program.LogProgramCategoryAction;
import com.talrizo.core.api.video.AddFavVideoRequest;
import com.talrizo.core.api.video.ListFavVideoRequest;
import com.talrizo.core.api.video.RemoveFavVideoRequest;
import com.talrizo.core.program.ListRecentProgramHistoryAction;
import com.talrizo.core.program.LoadMoreUserProgramHistoryAction;
import com.talrizo.core.program.RecoverProgramAction;
import com.talrizo.core.program.RefreshUserProgramHistoryAction;
import com.talrizo.core.http.request.meditation.StartMeditationRequest;
import com.talrizo.core.h.j.stats.SetRankSnapshotAction;
import com.talrizo.core.h.j.stats.UnionMonthTrainingTotalAction;
import com.talrizo.core.h.j.stats.UnionWeekTrainingTotalAction;
import com.talrizo.core.http.request.program.FinishProgramDailyRequest;
import com.talrizo.core.http.request.program.FinishSingleVideoTrainingRequest;
import com.talrizo.core.http.request.program.StartProgramDailyRequest;
import com.talrizo.core.http.request.program.StartSingleVideoTrainingRequest;
import com.talrizo.core.http.request.program.UserProgramStatsRequest;
import com.talrizo.core.http.request.program.UserVideoStatsRequest;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.FileUtil2;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers itself in initImpl for the logout-precheck and train-plan-error notifications;
 * onNotification answers both by clearing the per-user state through release.
 */
public class ProgramManager extends InitOnceBusiness implements NotificationListener {

    /**
     * One entry of the ordered training history list. The two factories set exactly one of
     * disposableTrainId or programId and stamp the creation time in epoch milliseconds, so readers
     * tell the kind of entry apart by which boxed id is non-null.
     */
    public static class TrainHistory extends BaseBean {
        private Integer disposableTrainId;
        private Integer programId;
        private long time;

        /**
         * Builds an entry for a disposable training; programId stays null and time is the current
         * wall-clock time.
         */
        public static TrainHistory historyForDisposableTrain(int disposableTrainId) {
            TrainHistory history = new TrainHistory();
            history.disposableTrainId = disposableTrainId;
            history.time = System.currentTimeMillis();
            return history;
        }

        /**
         * Builds an entry for a program; disposableTrainId stays null. addTrainHistory is the
         * caller that deduplicates these by program id.
         */
        public static TrainHistory historyForProgram(int programId) {
            TrainHistory history = new TrainHistory();
            history.programId = programId;
            history.time = System.currentTimeMillis();
            return history;
        }

        public Integer getDisposableTrainId() {
            return disposableTrainId;
        }

        public Integer getProgramId() {
            return programId;
        }

        public long getTime() {
            return time;
        }

        public void setDisposableTrainId(Integer disposableTrainId) {
            this.disposableTrainId = disposableTrainId;
        }

        public void setProgramId(Integer programId) {
            this.programId = programId;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * Pairs a plan item with the calendar day it is shown on. The date is mutable because
     * getTrainPlanFixedSteps first assigns provisional days and then overwrites the days of
     * unfinished steps.
     */
    public static class FixedStep {
        public Date date;
        public TrainPlan.PlanItem item;

        FixedStep(TrainPlan.PlanItem item, Date date) {
            this.item = item;
            this.date = date;
        }
    }

    /**
     * Created eagerly at class load, so static helpers such as arrangePlan and buildTrainPlan can
     * reach the shared state through getInstance without any setup call.
     */
    public static final ProgramManager instance = new ProgramManager();

    public static ProgramManager getInstance() {
        return instance;
    }

    /**
     * Set by initImpl and cleared by release; isInitialized reports it to InitOnceBusiness.
     */
    private boolean initialized;
    /**
     * Category response from the server or from the KEY_FILE_PROGRAM_CATS file; null until either
     * arrives, which the category getters check.
     */
    private ProgramsCategoryResponseBean programsCategory;

    /**
     * Program catalogue; queryPrograms replaces it wholesale, queryPrograms with ids merges into
     * it, and storePrograms writes it under KEY_FILE_PROGRAM_LIST2.
     */
    private ProgramCache programCache = new ProgramCache();
    /**
     * Training plans keyed by program id, one plan per program. storePlan iterates the values on a
     * background queue while callers may still replace entries, which a concurrent map tolerates.
     */
    private Map<Integer, TrainPlan> trainPlans = new ConcurrentHashMap<Integer, TrainPlan>();
    /**
     * Programs the user has joined and the last daily id reached in each; isJoinedProgram tests
     * membership here, independently of the plan's join flag.
     */
    ProgramHistoryCache programHistoryCache = new ProgramHistoryCache();
    /**
     * Ids of programs detected as new by queryPrograms; trimmed to the last 14 days on load.
     */
    private ProgramNews newestPrograms = new ProgramNews();
    /**
     * Badge flag set when queryPrograms finds new ids and cleared by clearNewestFlag or
     * removeNewestPrograms; hasNewestUnread requires it.
     */
    private boolean newestUpdated = false;
    /**
     * Appended only by addTrainHistory, cleared by release, and persisted under
     * KEY_FILE_TRAIN_HISTORIES.
     */
    private final List<TrainHistory> trainHistories = new ArrayList<TrainHistory>();
    /**
     * Program ids the user has praised; updated by the praise requests and by queryIsPraised, and
     * persisted by storePraise.
     */
    private Set<Integer> praisedProgramIds = new HashSet<Integer>();
    /**
     * Server statistics per program id; praise and comment actions adjust the counts locally so
     * the UI reflects them before the next fetch.
     */
    private Map<Integer, ProgramStatBean> programStats = new ConcurrentHashMap<Integer, ProgramStatBean>();
    /**
     * Ordered comment ids per program, pointing into commentCache. Readers and appenders lock the
     * individual list, so list order is the display order.
     */
    private Map<Integer, List<Long>> programCommentIds = new ConcurrentHashMap<Integer, List<Long>>();
    /**
     * Same layout as programCommentIds but for the hot-comment pages filled by loadHotPage.
     */
    private Map<Integer, List<Long>> hotCommentIds = new ConcurrentHashMap<Integer, List<Long>>();
    /**
     * Shared store of comment beans by comment id for both the normal and hot lists, so a comment
     * fetched once resolves in either.
     */
    private Map<Long, ProgramCommentBean> commentCache = new ConcurrentHashMap<Long, ProgramCommentBean>();
    /**
     * Paged user history per program: refreshProgramUserHistories replaces the list and
     * loadMoreProgramUserHistories appends to it.
     */
    public Map<Integer, List<UserProgramHistoryBean>> userProgramHistories = new ConcurrentHashMap<Integer, List<UserProgramHistoryBean>>();
    /**
     * Recent distinct user history per program, replaced whole by
     * queryRecentDistinctUserProgramHistory.
     */
    public Map<Integer, List<UserProgramHistoryBean>> distinctUserProgramHistories = new ConcurrentHashMap<Integer, List<UserProgramHistoryBean>>();
    /**
     * The user's play statistics per video id, loaded from and saved to
     * KEY_FILE_VIDEO_PLAY_STAT_HISTORY.
     */
    private Map<Integer, UserVideoHistoryStatBean> videoStats = new ConcurrentHashMap<Integer, UserVideoHistoryStatBean>();
    /**
     * The user's play statistics per program daily id; arrangePlan reads it to raise free-item
     * counts.
     */
    private Map<Integer, UserProgramDailyHistoryStatBean> dailyStats = new ConcurrentHashMap<Integer, UserProgramDailyHistoryStatBean>();
    /**
     * Guarded by its own monitor: updateProgramRecomend rebuilds it and getProgramRecommend
     * returns a copy under the same lock.
     */
    private List<Integer> recommendedProgramIds = new ArrayList<Integer>();
    /**
     * Written on the request callback thread and read by getCachedDisposableTraining from any
     * thread, hence volatile.
     */
    private volatile DisposableTrainingBean disposableTraining;
    private Map<Long, PraiseProgramCommentBean> praiseComments = new ConcurrentHashMap<Long, PraiseProgramCommentBean>();
    /**
     * Replaced by queryYogaRecommendProgram with a fresh list, or filled from
     * KEY_FILE_RECOMMEND_PROGRAM_CATS at init.
     */
    private List<RecommendProgramSubjectBean> yogaCategories = new ArrayList<RecommendProgramSubjectBean>();
    /**
     * Week ranking in the order returned by the server; a user's rank is their index plus one.
     * Guarded by synchronized(this), as are the other three ranking fields.
     */
    private List<FollowTrainingBean> weekFollowTrains = new ArrayList<FollowTrainingBean>();
    private List<FollowTrainingBean> monthFollowTrains = new ArrayList<FollowTrainingBean>();
    /**
     * Per-union week ranking, keyed by union id; each query stores a new list for its union.
     */
    private Map<Integer,List<FollowTrainingBean>> weekUnionTrains = new HashMap<Integer, List<FollowTrainingBean>>();
    private Map<Integer,List<FollowTrainingBean>> monthUnionTrains = new HashMap<Integer, List<FollowTrainingBean>>();

    /**
     * Saved with the program history under KEYST_SET_DATE_CHANGE_USER_IDS, loaded in initImpl and
     * cleared by release.
     */
    Set<Long> dateChangeUserIds = new HashSet<Long>();

    /**
     * Reverse index from video id to the ids of programs whose dailies play that video, built by
     * buildVideoProgramIndex and read through getVideoPrograms.
     */
    private Map<Integer, UniqueList<Integer>> videoPrograms = new ConcurrentHashMap<Integer, UniqueList<Integer>>();


    /**
     * Newest first: requestAddUserFavVideo inserts at index 0. queryUserFavVideos may replace the
     * list object itself.
     */
    private List<UserFavVideo> userFavVideos = new ArrayList<UserFavVideo>();

    private Map<Integer, Meditation> meditations = new ConcurrentHashMap<Integer, Meditation>();
    private List<MeditationPlan> meditationPlans = new ArrayList<MeditationPlan>();
    /**
     * Meditation plan ids whose play count has already been bumped locally by startMeditation.
     */
    private Set<Integer> playedMeditationPlanIds = new HashSet<Integer>();

    /**
     * Time in milliseconds of the last successful single-stat fetch per program, used by
     * queryProgramState to skip fetches younger than five minutes.
     */
    private Map<Integer, Long> programStatFetchTimes = new ConcurrentHashMap<Integer, Long>();

    /**
     * Plans are stored per user: the file key ends with the current user's id, or with
     * Long.MAX_VALUE when nobody is logged in, so switching users loads a different plan file.
     */
    private String getTrainPlanKey() {
        UserBean user = ContextManager.getInstance().getCurrentUser();
        if (user != null) {
            return "KEY_FILE_TRAINING_PLAN_" + user.getId();
        } else {
            return getDefaultTrainPlanKey();
        }
    }

    private String getDefaultTrainPlanKey(){
        return "KEY_FILE_TRAINING_PLAN_" + Long.MAX_VALUE;
    }

    /**
     * Program ids whose praise state was already fetched; queryIsPraised answers these from
     * praisedProgramIds without a request.
     */
    Set<Integer> praiseChecked = new HashSet<Integer>();

    /**
     * Adds, for every cached program, each daily's video id mapped to that program id. Existing
     * entries are kept and added to, not cleared first. Any exception, for example a program whose
     * daily list is null, ends the scan silently with whatever was added so far.
     */
    private void buildVideoProgramIndex() {
        try {
            Collection<ProgramBean> ps = programCache.getPrograms().values();
            for (ProgramBean p : ps) {
                List<ProgramDailyBean> pdl = p.getProgramDailyList();
                for (ProgramDailyBean pd : pdl) {
                    int videoId = pd.getVideoId();
                    UniqueList<Integer> l = videoPrograms.get(videoId);
                    if (l == null) {
                        l = new UniqueList<Integer>();
                        videoPrograms.put(videoId, l);
                    }
                    l.add(p.getId());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records a program in the training history once: a program already present anywhere in the
     * list returns early without saving or notifying. A new entry is appended, the list is saved
     * synchronously and NOTIFICATION_TRAIN_HISTORY_UPDATE is posted.
     */
    private void addTrainHistory(ProgramBean program) {
        if (program == null) return;
        for (int i = trainHistories.size() - 1; i >= 0; i--) {
            TrainHistory history = trainHistories.get(i);
            // The Integer field is unboxed for the comparison; the null check keeps
            // disposable-training entries from throwing here.
            if (history.programId != null && history.programId == program.getId()) {
                return;
            }
        }
        trainHistories.add(TrainHistory.historyForProgram(program.getId()));
        storeHistory(AppManager.getInstance().getAppContext());
        NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_HISTORY_UPDATE", null);
    }

    /**
     * @param rearrange 为 true 时发送计划更新通知
     */
    public static final void arrangePlan(TrainPlan plan, boolean rearrange) {
        // Reschedules a plan against today: unfinished items before the last finished one get a
        // backfilled finish time, later items get schedule times spaced by the program's rest
        // days, and free items take the higher of their own count and the server's daily play
        // count. Nothing happens if the plan is null or its program is not in the cache, since the
        // daily rest rules come from the program.
        ProgramBean program = null;
        if (plan != null) {
            program = ProgramManager.getInstance().getCachedProgram(plan.getProgramId());
        }
        if (plan == null || program == null) {
            return;
        }

        // Maps daily id to daily bean so plan and free items, which only hold daily ids, can find
        // their breakAfter and statistics.
        Map<Integer, ProgramDailyBean> dailys = new HashMap<Integer, ProgramDailyBean>();

        if (program.getProgramDailyList() != null) {
            for (ProgramDailyBean id : program.getProgramDailyList()) {
                dailys.put(id.getId(), id);
            }
        }

        List<TrainPlan.PlanItem> items = plan.getPlanItems();
        if (items != null) {
            // idx is the index of the last finished item, or -1 when nothing is finished yet.
            int idx = -1;
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getFinishTime() != null) {
                    idx = i;
                    break;
                }
            }
            // Local midnight of today in milliseconds, from getTimeAccurateToDay.
            long todayTime = getTimeAccurateToDay(System.currentTimeMillis());
            long time = todayTime;
            // Walks backwards from idx carrying the finish time of the nearest later finished item
            // into unfinished earlier ones. For finish times [null, 100, null, 300] with idx 3:
            // item 3 sets time to 300, item 2 gets 300, item 1 sets time to 100, item 0 gets 100.
            for (int i = idx; i >= 0; i--) {
                TrainPlan.PlanItem item = items.get(i);
                if (item.getFinishTime() != null) {
                    time = item.getFinishTime();
                } else {
                    item.setFinishTime(time);
                }
            }

            // The first unfinished item is placed at the earlier of tomorrow and the day after the
            // last finish, but never before today.
            time = todayTime;
            time += 24 * 60 * 60 * 1000;
            long beforeTime = 0;

            if (idx >= 0) {
                beforeTime = items.get(idx).getFinishTime() + 24 * 60 * 60 * 1000;
            }
            // With nothing finished beforeTime is 0 and becomes today, so the first item is
            // scheduled today.
            beforeTime = Math.max(beforeTime, todayTime);

            // Example: last finish yesterday gives beforeTime of today and min(tomorrow, today) is
            // today; last finish today gives tomorrow; a finish later than today is capped at
            // tomorrow.
            time = Math.min(time, beforeTime);

            // bk holds the pending gap in days. Each item takes the current time, bk is
            // incremented, time advances by bk days, then bk becomes that item's breakAfter. Trace
            // from day D with breakAfter 2 on the first item: item 0 at D, time D+1, bk 2; item 1
            // at D+1, bk 3, time D+4.
            int bk = 0;
            for (int i = Math.max(idx + 1, 0); i < items.size(); i++) {
                TrainPlan.PlanItem item = items.get(i);
                item.setScheduleTime(time);
                bk++;
                time += bk * 24 * 60 * 60 * 1000L;

                ProgramDailyBean pd = dailys.get(item.getDailyId());
                // A daily missing from the program resets the gap to zero, so the next item
                // advances by one day.
                if (pd == null) {
                    bk = 0;
                } else {
                    bk = pd.getBreakAfter();
                }
            }
            if (rearrange) {
                NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
            }
        }

        // Free items depend only on the program's daily list, so this runs even when the plan has
        // no plan items.
        if (program.getProgramDailyList() != null){
            List<TrainPlan.FreeItem> freeItems = plan.getFreeItems();
            if (freeItems != null) {
                for (TrainPlan.FreeItem item : freeItems) {
                    ProgramDailyBean pd = dailys.get(item.getDailyId());
                    if(pd != null){
                        UserProgramDailyHistoryStatBean upds = ProgramManager.getInstance().dailyStats.get(pd.getId());
                        if(upds != null){
                            // Counts only rise here: a local count of 5 and a server count of 3
                            // stay 5.
                            item.setCount(Math.max(upds.getCount(), item.getCount()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh plan in plan mode with one plan item and one free item per program daily, in
     * daily order, none finished. The daily list must be non-null. The begin time is now,
     * reminders are on, and the update time is left unset.
     */
    public static TrainPlan buildTrainPlan(ProgramBean program) {
        List<TrainPlan.PlanItem> planItems = new ArrayList<TrainPlan.PlanItem>();
        List<TrainPlan.FreeItem> freeItems = new ArrayList<TrainPlan.FreeItem>();

        for (int i = 0; i < program.getProgramDailyList().size(); i++) {
            ProgramDailyBean daily = program.getProgramDailyList().get(i);

            TrainPlan.PlanItem item = new TrainPlan.PlanItem();
            item.setDailyId(daily.getId());
            item.setRest(false);
            planItems.add(item);

            TrainPlan.FreeItem freeItem = new TrainPlan.FreeItem();
            freeItem.setDailyId(daily.getId());
            freeItems.add(freeItem);
        }

        TrainPlan plan = new TrainPlan();
        plan.setMode(TrainPlan.MODE_PLAN);
        plan.setProgramId(program.getId());
        plan.setBeginTime(System.currentTimeMillis());
        plan.setPlanItems(planItems);
        plan.setFreeItems(freeItems);
        plan.setRemind(true);

        // Calendar.set with year 0, month 0, day 0 only replaces those fields and the hour and
        // minute; seconds and milliseconds keep the current values. The reminder is read as a time
        // of day of 20:30.
        Calendar calendar = Calendar.getInstance();
        calendar.set(0, 0, 0, 20, 30);
        plan.setRemindTime(calendar.getTimeInMillis());

        return plan;
    }

    /**
     * Scales the factor magnitudes to unit length: each value becomes |v| divided by the square
     * root of the sum of squares. {a: 3, b: 4} gives a sum of 25 and results 0.6 and 0.8. Signs
     * are dropped by the square and root.
     */
    private Map<String, Float> getFixedFactor(Map<String, Float> factors) {
        Map<String, Float> fxiedFactors = new HashMap<String, Float>();

        float s = 0;
        for (float f : factors.values()) {
            s += f * f;
        }

        // An empty map or all-zero factors give an empty result instead of dividing by zero.
        if (s > 0) {
            for (Map.Entry<String, Float> en : factors.entrySet()) {
                fxiedFactors.put(en.getKey(), (float) Math.sqrt(en.getValue() * en.getValue() / s));
            }
        }
        return fxiedFactors;
    }

    /**
     * Returns the ids present in news but not in original. An empty or null original yields an
     * empty set, so a first load marks nothing as new.
     */
    private static Set<Integer> getNewProgramIds(List<ProgramBean> original, List<ProgramBean> news) {
        if (original == null || original.size() == 0) {
            return new HashSet<Integer>();
        }
        Set<Integer> newIds = new HashSet<Integer>();
        Set<Integer> originalIds = new HashSet<Integer>();
        for (ProgramBean p : original) {
            originalIds.add(p.getId());
        }
        for (ProgramBean p : news) {
            if (!originalIds.contains(p.getId()))
                newIds.add(p.getId());
        }
        return newIds;
    }

    /**
     * Scores a program for recommendation; -1 means the program is excluded for this user. A
     * logged-in user's gender, BMI level and train goal each pick one base-factor field; an
     * invalid value in the picked field excludes the program, otherwise the value is added. The
     * base value is added for everyone, then a similarity term against the reference programs.
     */
    private long getProgramScore(ProgramBean program, ProgramBean... references) {
        long score = 0;

        if (program != null) {
            BaseRecommendFactor baseRecommendFactor = program.getBaseRecommendFactor();
            if (baseRecommendFactor != null) {
                // Signed-out users get only the base value plus the similarity term.
                if (ContextManager.getInstance().isLoggedIn()) {
                    UserBean user = ContextManager.getInstance().getCurrentUser();
                    // Gender 1 reads gender0 and gender 2 reads gender1; any other gender adds
                    // nothing and excludes nothing.
                    if (user.getGender() == 1) {
                        if (BaseRecommendFactor.isValueValid(baseRecommendFactor.getGender0())) {
                            score += baseRecommendFactor.getGender0();
                        } else {
                            return -1;
                        }
                    } else if (user.getGender() == 2) {
                        if (BaseRecommendFactor.isValueValid(baseRecommendFactor.getGender1())) {
                            score += baseRecommendFactor.getGender1();
                        } else {
                            return -1;
                        }
                    }

                    // BMI levels 1 to 4 read bmi0 to bmi3; other levels add nothing.
                    int bmiLevel = UserBean.getBmiLevel(UserBean.calculateBmi(user));
                    if (bmiLevel == 1) {
                        if (BaseRecommendFactor.isValueValid(baseRecommendFactor.getBmi0())) {
                            score += baseRecommendFactor.getBmi0();
                        } else {
                            return -1;
                        }
                    } else if (bmiLevel == 2) {
                        if (BaseRecommendFactor.isValueValid(baseRecommendFactor.getBmi1())) {
                            score += baseRecommendFactor.getBmi1();
                        } else {
                            return -1;
                        }
                    } else if (bmiLevel == 3) {
                        if (BaseRecommendFactor.isValueValid(baseRecommendFactor.getBmi2())) {
                            score += baseRecommendFactor.getBmi2();
                        } else {
                            return -1;
                        }
                    } else if (bmiLevel == 4) {
                        if (BaseRecommendFactor.isValueValid(baseRecommendFactor.getBmi3())) {
                            score += baseRecommendFactor.getBmi3();
                        } else {
                            return -1;
                        }
                    }

                    // Only the three literal train-goal strings read goal0, goal1 or goal2; any
                    // other goal adds nothing.
                    if(user.getTrainGoal() != null){
                        if (user.getTrainGoal().equals("增肌")) {
                            if (BaseRecommendFactor.isValueValid(baseRecommendFactor.getGoal0())) {
                                score += baseRecommendFactor.getGoal0();
                            } else {
                                return -1;
                            }
                        } else if (user.getTrainGoal().equals("减脂")) {
                            if (BaseRecommendFactor.isValueValid(baseRecommendFactor.getGoal1())) {
                                score += baseRecommendFactor.getGoal1();
                            } else {
                                return -1;
                            }
                        } else if (user.getTrainGoal().equals("塑形")) {
                            if (BaseRecommendFactor.isValueValid(baseRecommendFactor.getGoal2())) {
                                score += baseRecommendFactor.getGoal2();
                            } else {
                                return -1;
                            }
                        }
                    }
                }
                score += baseRecommendFactor.getBase();
            }

            // For each reference program, its calculate factors are normalised with getFixedFactor
            // and multiplied by this program's intrinsic factor of the same key. References {x: 3,
            // y: 4} become 0.6 and 0.8; an intrinsic x of 10 adds 6.
            if (references != null && references.length > 0) {
                if (program.getIntrinsicFactor() != null) {
                    for (ProgramBean p : references) {
                        if (p != null && p.getCalculateFactor() != null) {
                            Map<String, Float> factors = getFixedFactor(p.getCalculateFactor());
                            for (Map.Entry<String, Float> en : factors.entrySet()) {
                                Integer v = program.getIntrinsicFactor().get(en.getKey());
                                if (v != null) {
                                    // The compound assignment computes a float and narrows it back
                                    // to long, so fractions are truncated per term.
                                    score += v * en.getValue();
                                }
                            }
                        }
                    }
                }

            }
        }

        return score;
    }

    /**
     * Drops the milliseconds, then zeroes hour, minute and second with the deprecated Date
     * setters, giving local midnight of that day in the default time zone.
     */
    private static final long getTimeAccurateToDay(long time) {
        time = (time / 1000) * 1000;
        Date date = new Date(time);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        return date.getTime();
    }

    /**
     * Same local-midnight calculation as getTimeAccurateToDay, used by getTrainPlanFixedSteps.
     */
    private static long getTimeOfDay(long time) {
        Date date = new Date(time / 1000 * 1000);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        return date.getTime();
    }

    /**
     * Turns a plan into the snapshot shape that recoverTrainPlan reads back. Missing begin and
     * update times become now, and the snapshot history holds only finished plan items with their
     * finish times.
     */
    private final ProgramSnapshot getTranplanSnapshot(TrainPlan tranplan) {
        ProgramSnapshot cs = new ProgramSnapshot();
        if (tranplan != null) {
            cs.setProgramId(tranplan.getProgramId());
            cs.setTime(tranplan.getBeginTime() > 0 ? tranplan.getBeginTime() : System.currentTimeMillis());
            cs.setUpdateTime(tranplan.getUpdateTime() > 0 ? tranplan.getUpdateTime() : System.currentTimeMillis());
            cs.setMode(tranplan.getMode());
            cs.setRound(tranplan.getRound());
            // The free history is written only when a free daily was chosen and is found among the
            // free items; its time falls back to now when that item was never finished.
            if (tranplan.getFreeDailyId() != 0 && tranplan.getFreeItems() != null) {
                for (TrainPlan.FreeItem item : tranplan.getFreeItems()) {
                    if (item.getDailyId() == tranplan.getFreeDailyId()) {
                        ProgramSnapshot.DailySnapshot freeHistory = new ProgramSnapshot.DailySnapshot();
                        freeHistory.setDailyId(item.getDailyId());
                        freeHistory
                                .setTime(item.getFinishTime() != null ? item.getFinishTime() : System.currentTimeMillis());
                        cs.setFreeHistory(freeHistory);
                        break;
                    }
                }
            }
            cs.setRemindDisabled(!tranplan.isRemind());
            cs.setRemindTime(tranplan.getRemindTime());

            // State 3 means not joined, 2 joined and finished, 1 joined and in progress;
            // recoverTrainPlan treats states 1 and 2 as joined.
            cs.setState(!tranplan.isJoin() ? 3 : isTrainPlanFinished(tranplan) ? 2 : 1);

            List<ProgramSnapshot.DailySnapshot> history = new ArrayList<ProgramSnapshot.DailySnapshot>();
            cs.setHistory(history);
            if (tranplan.getPlanItems() != null) {
                for (TrainPlan.PlanItem item : tranplan.getPlanItems()) {
                    ProgramSnapshot.DailySnapshot ds = new ProgramSnapshot.DailySnapshot();
                    ds.setDailyId(item.getDailyId());
                    if (item.getFinishTime() != null) {
                        ds.setTime(item.getFinishTime());
                        history.add(ds);
                    }
                }
            }
        }
        return cs;
    }

    /**
     * Adds a placeholder history entry for a program not yet in the cache, stamped now and owned
     * by the current user, which must be logged in. An existing entry is left as it is.
     */
    private void joinProgramLocal(int programId) {
        if (programHistoryCache.get(programId) == null) {
            ProgramHistoryBean programHistoryBean = new ProgramHistoryBean();
            programHistoryBean.setProgramId(programId);
            programHistoryBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
            programHistoryBean.setUpdateTime(new Date());
            programHistoryCache.put(programHistoryBean);
        }
    }

    /**
     * For each incoming bean whose program already has a positive last daily id locally, the local
     * value wins. Local 42 and server 0 leave the bean at 42. Null input is ignored.
     */
    final void mergeHistoies(List<ProgramHistoryBean> beans) {
        if (beans != null) {
            for (ProgramHistoryBean bean : beans) {
                ProgramHistoryBean existBean = programHistoryCache.get(bean.getProgramId());
                if (existBean != null && existBean.getLastDailyId() > 0) {
                    bean.setLastDailyId(existBean.getLastDailyId());
                }
            }
        }
    }

    private void quitProgramLocal(int programId) {
        programHistoryCache.remove(programId);
    }

    /**
     * Applies one server snapshot to the local plan and returns whether anything changed. The
     * snapshot is skipped when its program is not cached, when the local plan is on a later round,
     * or when on the same round its newest activity is no newer than the local one. A missing
     * local plan is built fresh before the snapshot is copied in.
     */
    private final boolean recoverTrainPlan(ProgramSnapshot snapshot) {
        if (snapshot != null) {
            ProgramBean program = ProgramManager.getInstance().getCachedProgram(snapshot.getProgramId());
            if (program != null) {
                TrainPlan plan = ProgramManager.getInstance().getTrainPlan(snapshot.getProgramId());
                if (plan != null) {
                    if (plan.getRound() > snapshot.getRound()) { // 如果本地计划进度更新
                        return false;
                    } else if (plan.getRound() == snapshot.getRound()) {
                        // Newest local activity: the latest finish time of any free or plan item,
                        // or the plan's update time if later.
                        long lastTime = 0;
                        if (plan.getFreeItems() != null) {
                            for (TrainPlan.FreeItem item : plan.getFreeItems()) {
                                if (item.getFinishTime() != null) {
                                    lastTime = Math.max(lastTime, item.getFinishTime());
                                }
                            }
                        }
                        if (plan.getPlanItems() != null) {
                            for (TrainPlan.PlanItem item : plan.getPlanItems()) {
                                if (item.getFinishTime() != null) {
                                    lastTime = Math.max(lastTime, item.getFinishTime());
                                }
                            }
                        }
                        lastTime = Math.max(lastTime, plan.getUpdateTime());

                        // Newest snapshot activity: the free history time and every history entry
                        // time.
                        long otherLastTime = 0;
                        if (snapshot.getFreeHistory() != null) {
                            otherLastTime = Math.max(otherLastTime, snapshot.getFreeHistory().getTime());
                        }
                        if (snapshot.getHistory() != null) {
                            for (ProgramSnapshot.DailySnapshot ds : snapshot.getHistory()) {
                                otherLastTime = Math.max(otherLastTime, ds.getTime());
                            }
                        }

                        // Example: local activity at 1000 and snapshot at 900 keeps the local
                        // plan; a snapshot at 1100 overwrites it. Equal times keep the local plan.
                        if (otherLastTime <= lastTime) {
                            return false;
                        }
                    }
                }
                if (plan == null) {
                    plan = ProgramManager.buildTrainPlan(program);
                    trainPlans.put(plan.getProgramId(), plan);
                }

                plan.setMode(snapshot.getMode());
                plan.setUnlocked(snapshot.isUnlock());
                // States 1 and 2 count as joined, matching the encoding in getTranplanSnapshot.
                plan.setJoin(snapshot.getState() == 2 || snapshot.getState() == 1);

                plan.setRemindTime(snapshot.getRemindTime());
                plan.setRemind(!snapshot.isRemindDisabled());
                if (snapshot.getTime() > 0) {
                    plan.setBeginTime(snapshot.getTime());
                }
                if (snapshot.getUpdateTime() > 0) {
                    plan.setUpdateTime(snapshot.getUpdateTime());
                }
                plan.setFreeDailyId(snapshot.getFreeHistory() != null ? snapshot.getFreeHistory().getDailyId() : 0);
                plan.setRound(snapshot.getRound());
                // Finish times are matched by daily id; a snapshot time of zero or less leaves the
                // local finish time alone. Finished local items absent from the snapshot keep
                // their times.
                if (plan.getPlanItems() != null && snapshot.getHistory() != null) {
                    for (TrainPlan.PlanItem item : plan.getPlanItems()) {
                        for (ProgramSnapshot.DailySnapshot ds : snapshot.getHistory()) {
                            if (item.getDailyId() == ds.getDailyId()) {
                                if (ds.getTime() > 0) {
                                    item.setFinishTime(ds.getTime());
                                }
                                break;
                            }
                        }
                    }
                }

                // Sets the free daily id again and, when that free item exists, copies the free
                // history's finish time onto it.
                if (plan.getFreeItems() != null && snapshot.getFreeHistory() != null) {
                    plan.setFreeDailyId(snapshot.getFreeHistory().getDailyId());
                    for (TrainPlan.FreeItem item : plan.getFreeItems()) {
                        if (item.getDailyId() == snapshot.getFreeHistory().getDailyId()) {
                            if (snapshot.getFreeHistory().getTime() > 0) {
                                item.setFinishTime(snapshot.getFreeHistory().getTime());
                            }
                            break;
                        }
                    }
                }

                // Realigns the plan's items with the program's current daily list in case the
                // catalogue changed after the plan was built.
                fixTrainPlan(program);

                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Reports the joined plans to the server in one batch, newest begin time first. Each joined
     * plan is rescheduled without notification, then contributes its program id with either its
     * chosen free daily (free mode) or today's plan item (plan mode). When nothing qualifies, the
     * callback gets a synthesized success with status "1" and a CachedAction, with no request
     * made.
     */
    final void requestBatchJoinProgramsMergeTrainPlan(Context context, List<TrainPlan> trainPlans, final ResultCallback<ResponseBean> callback) {
        List<Integer> programs = new ArrayList<Integer>();
        List<Integer> is = new ArrayList<Integer>();
        if (trainPlans != null) {
            // Sorts the caller's list in place, by descending begin time; pairs with a null plan
            // compare equal.
            Collections.sort(trainPlans, new Comparator<TrainPlan>() {
                @Override
                public int compare(TrainPlan lhs, TrainPlan rhs) {
                    int result = 0;
                    if (lhs != null && rhs != null) {
                        if (lhs.getBeginTime() < rhs.getBeginTime()) {
                            result = 1;
                        } else if (lhs.getBeginTime() > rhs.getBeginTime()) {
                            result = -1;
                        }
                    }
                    return result;
                }
            });

            for (TrainPlan tp : trainPlans) {
                if(tp.isJoin()){
                    arrangePlan(tp, false);
                    if(tp.getMode() == TrainPlan.MODE_FREE){
                        programs.add(tp.getProgramId());
                        is.add(tp.getFreeDailyId());
                    }else{
                        // Plans with no item scheduled or finished today are left out of the
                        // batch.
                        TrainPlan.Item item = getTrainPlanItemToday(tp);
                        if(item != null){
                            programs.add(tp.getProgramId());
                            is.add(item.getDailyId());
                        }
                    }
                }
            }
        }

        // programs and is grow together, so they keep equal length and matching positions.
        if (programs.size() > 0 && is.size() > 0) {
            BatchProgramPlanJoinRequest request = new BatchProgramPlanJoinRequest(context, programs, is);
            ActionTask.execute(request, ResponseBean.class, new ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                    if (callback != null) {
                        callback.actionFinished(request, response, data);
                    }
                }
            });
        } else {
            if (callback != null) {
                ResponseBean response = new ResponseBean();
                response.setStatus("1");
                callback.actionFinished(null, new CachedAction(), response);
            }
        }
    }

    private void storeAsync(final Context context) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                store(context);
            }
        });
    }

    /**
     * The KEY_FILE_* strings below are the file keys that initImpl loads from, so a key changed
     * here must also change there.
     */
    private void storeProgramCats(Context context) {
        FileUtil.save(context, "KEY_FILE_PROGRAM_CATS", programsCategory);
    }

    /**
     * The date-change user ids travel with the program history and are saved under their own key.
     */
    final void storeProgramHistory(Context context) {
        FileUtil.save(context, "KEYST_SET_DATE_CHANGE_USER_IDS", this.dateChangeUserIds);
        FileUtil.save(context, "KEY_FILE_PROGRAM_HISTORY", programHistoryCache);
    }

    private void storeProgramStats(Context context) {
        FileUtil.save(context, "KEY_FILE_PROGRAM_STATS", programStats);
    }

    private void storeUserProgramStats(Context context) {
        FileUtil.save(context, "KEY_FILE_DAILY_PLAY_STAT_HISTORY", dailyStats);
    }

    private void storeUserVideoStats(Context context) {
        FileUtil.save(context, "KEY_FILE_VIDEO_PLAY_STAT_HISTORY", videoStats);
    }

    private void storeYogaProgramCats(Context context) {
        FileUtil.save(context, "KEY_FILE_RECOMMEND_PROGRAM_CATS", yogaCategories);
    }

    /**
     * Replaces the plan for its program id; the caller persists it with storePlan.
     */
    private void updateTrainPlanInCache(TrainPlan tranplan) {
        trainPlans.put(tranplan.getProgramId(), tranplan);
    }

    public ProgramCategoryBean getEssenceCategory() {
        return this.programsCategory != null ? this.programsCategory.getCatEssence() : null;
    }

    public ProgramsCategoryResponseBean getProgramsCategory() {
        return programsCategory;
    }

    /**
     * Returns the current user's 1-based position in the month ranking, or 0 when absent. Needs a
     * logged-in user.
     */
    public synchronized int getMonthRank() {
        for(int i=0; i<monthFollowTrains.size(); i++){
            if(monthFollowTrains.get(i).getUserId() == ContextManager.getInstance().getCurrentUser().getId()){
                return i+1;
            }
        }
        return 0;
    }

    /**
     * Same as getMonthRank for the week ranking.
     */
    public synchronized int getWeekRank() {
        for(int i=0; i<weekFollowTrains.size(); i++){
            if(weekFollowTrains.get(i).getUserId() == ContextManager.getInstance().getCurrentUser().getId()){
                return i+1;
            }
        }
        return 0;
    }

    /**
     * True only after queryPrograms flagged new programs and at least one new id maps to a program
     * that is not pre-online or is visible because pre-online programs are shown. Exceptions are
     * swallowed and read as false.
     */
    public boolean hasNewestUnread() {
        if (newestUpdated && newestPrograms.size() > 0) {
            try {
                List<Integer> all = newestPrograms.getAllIds();
                for (Integer id : all) {
                    ProgramBean p = ProgramManager.getInstance().getCachedProgram(id);
                    if (!ProgramBean.isPreOnline(p) || ContextManager.getInstance().isPreOnlineVisible()) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Clears only the badge flag; the newest ids stay so isNewest still answers for them.
     */
    public void clearNewestFlag() {
        newestUpdated = false;
        NotificationCenter.getInstance().notify("NOTIFICATION_BADGE_UPDATE", null);
    }

    /**
     * Counts only dailies that already have a statistic; an unknown daily id is ignored rather
     * than creating an entry.
     */
    public void addProgramDailyPlayCount(Context context, int dailyId) {
        UserProgramDailyHistoryStatBean stat = getUserProgramDailyStat(dailyId);
        if(stat != null){
            stat.setCount(stat.getCount() + 1);
            storeUserProgramStats(context);
        }
    }

    /**
     * Unlike addProgramDailyPlayCount, creates the statistic for a new video, stamped now with the
     * current user's id, so the user must be logged in. The count is incremented and the time
     * refreshed, then the whole map is saved.
     */
    public void addVideoPlayCount(Context context, int videoId) {
        UserVideoHistoryStatBean is = getVideoStat(videoId);
        if (is == null) {
            is = new UserVideoHistoryStatBean();
            is.setVideoId(videoId);
            is.setUpdateTime(System.currentTimeMillis());
            is.setUserId(ContextManager.getInstance().getCurrentUser().getId());
            videoStats.put(videoId, is);
        }
        is.setCount(is.getCount() + 1);
        is.setUpdateTime(System.currentTimeMillis());
        storeUserVideoStats(context);
    }

    /**
     * Reschedules every plan silently and, when asked, posts a single
     * NOTIFICATION_TRAIN_PLAN_UPDATE. An exception from any plan ends the loop quietly, leaving
     * later plans unscheduled.
     */
    public void arrangeAllPlans(boolean notify) {
        try {
            for (TrainPlan p : trainPlans.values()) {
                arrangePlan(p, false);
            }
            if (notify) {
                NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the per-user state and marks the manager uninitialised. The program catalogue,
     * program categories, yoga categories, program history cache and distinct user histories are
     * not cleared here.
     */
    @Override
    public void release() {
        initialized = false;
        trainPlans.clear();
        this.newestPrograms.clear();
        trainHistories.clear();
        praisedProgramIds.clear();
        programStats.clear();
        programCommentIds.clear();
        hotCommentIds.clear();
        commentCache.clear();
        userProgramHistories.clear();
        videoStats.clear();
        dailyStats.clear();
        recommendedProgramIds.clear();
        praiseComments.clear();
        weekFollowTrains.clear();
        monthFollowTrains.clear();
        weekUnionTrains.clear();
        monthUnionTrains.clear();
        dateChangeUserIds.clear();
        userFavVideos.clear();
    }

    /**
     * Groups the visible programs by their first coach, taking the coach's name, photo and
     * description from the first program met, and lists coaches with the most programs first.
     */
    public List<CoachDescBean> buildAllCoachDesc(){
        Map<Long, CoachDescBean> map = new HashMap<Long, CoachDescBean>();
        List<ProgramBean> programs = getAllProgramsVisible();
        for(ProgramBean p : programs){
            long coachId = ProgramBean.getFirstCoach(p);
            CoachDescBean cb = map.get(coachId);
            if(cb == null) {
                cb = new CoachDescBean();
                cb.setUserId(coachId);
                cb.setCoachDesc(p.getCoachDesc());
                cb.setCoachName(p.getCoachName());
                cb.setCoachPhoto(p.getCoachPhoto());
                map.put(coachId, cb);
            }
            cb.getPrograms().add(p.getId());
        }
        List<CoachDescBean> data = new ArrayList<CoachDescBean>(map.values());
        Collections.sort(data, new Comparator<CoachDescBean>() {
            @Override
            public int compare(CoachDescBean lhs, CoachDescBean rhs) {
                // The comparison is reversed by negation, so 5 programs sort before 2.
                int c = lhs.getPrograms().size() < rhs.getPrograms().size() ? -1
                        : (lhs.getPrograms().size() == rhs.getPrograms().size() ? 0 : 1);
                return -c;
            }
        });

        return data;
    }

    /**
     * Summarises one coach over every cached program whose first coach matches. Each distinct
     * video is counted once even if several dailies or programs play it. Videos missing from the
     * video cache add to the video count but not to the totals.
     */
    public CoachDescBean buildCoachDesc(long userId) {
        CoachDescBean data = new CoachDescBean();
        data.setPrograms(new UniqueList<Integer>());

        if (programCache != null) {
            Set<Integer> vids = new HashSet<Integer>();
            List<ProgramBean> programs = programCache.getAllPrograms();
            for (ProgramBean program : programs) {
                Long firstCoach = ProgramBean.getFirstCoach(program);
                if(firstCoach != null && firstCoach == userId) {
                    data.getPrograms().add(program.getId());
                    getCachedProgramState(program.getId());
                    if (program.getProgramDailyList() != null) {
                        for (ProgramDailyBean pd : program.getProgramDailyList()) {
                            if (!vids.contains(pd.getVideoId())) {
                                vids.add(pd.getVideoId());
                                VideoBean videoBean = VideoManager.getInstance().getCachedVideo(pd.getVideoId());
                                if (videoBean != null) {
                                    // Member count sums play counts and energy sums kcal times
                                    // play count: videos with kcal 50 and 10 plays and kcal 30 and
                                    // 4 plays give 14 members and 620 energy.
                                    data.setMemberCount(data.getMemberCount() + videoBean.getPlayCount());
                                    data.setAllEnergy(data.getAllEnergy() + videoBean.getKcal() * videoBean.getPlayCount());
                                }
                            }
                        }
                    }
                }
            }
            data.setVideoCount(vids.size());
        }
        return data;
    }

    @Override
    protected boolean isInitialized() {
        return initialized;
    }

    /**
     * On success the local comment is marked unpraised and its count lowered, clamped at zero,
     * before NOTIFICATION_COMMENT_PRAISE_UPDATE is posted.
     */
    public void cancelPraiseProgramComment(Context context, final CommentBean comment, final ResultCallback<ResponseBean> callback_in) {
        CancelPraiseProgramComment action = new CancelPraiseProgramComment(context, comment.getId());
        ActionTask.execute(action, ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                if(ResponseBean.isSuccess(data)){
                    comment.setPraised(false);
                    comment.setPraiseCount(Math.max(0, comment.getPraiseCount()-1));
                    NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_PRAISE_UPDATE", null);
                }
                if(callback_in != null){
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Persists in the background only when clear reports that something was removed.
     */
    public void clearNewestPrograms(final Context context) {
        if (newestPrograms.clear()) {
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    storeNewestProgram(context);
                }
            });
        }
    }

    /**
     * Records a finished program daily: the program history advances to the next daily, a local
     * training record is handed to TrainManager when the video is cached, and the finish request
     * is sent. The callback updates the syllabus item, and on success refreshes the user's daily
     * stats, the training state and, when needed, the follow rankings.
     */
    public void finishProgramDaily(final Context context, int programId, int dailyId, final Integer planId, final Integer planItemId, final ResultCallback<FinishTrainingResponseBean> callback_in) {
        // The history stores the next daily id, so reopening the program resumes after the one
        // just finished; startProgramDaily stores the started id instead.
        ProgramManager.getInstance().updateProgramHistory(programId, ProgramBean.getNextDailyId(getCachedProgram(programId), dailyId));

        // Failures while building the local record are swallowed so the finish request is still
        // sent.
        try {
            ProgramBean p = ProgramManager.getInstance().getCachedProgram(programId);
            ProgramDailyBean pd = p != null ? ProgramBean.getDailyBean(p, dailyId) : null;
            VideoBean v = pd != null ? VideoManager.getInstance().getCachedVideo(pd.getVideoId()) : null;
            if(v != null) {
                UserTrainingHistoryBean h = new UserTrainingHistoryBean();
                h.setPlanId(planId);
                h.setPlanItemId(planItemId);
                h.setCostTime(v.getTime());
                h.setKcal(v.getKcal());
                h.setTrainType(UserTrainingHistoryBean.TRAIN_TYPE_PROGRAM);
                h.setProgramId(programId);
                h.setProgramDailyId(dailyId);
                TrainManager.getInstance().updateSyllabusHistory(context, h);
            }
        }catch(Exception e){

        }

        FinishProgramDailyRequest action = new FinishProgramDailyRequest(context, programId, dailyId, planId, planItemId);
        ResultCallback<FinishTrainingResponseBean> callback = new ResultCallback<FinishTrainingResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FinishTrainingResponseBean data) {
                // The syllabus item is marked even on failure, with a null training id when there
                // is no response body.
                if(planId != null && planItemId != null){
                    SyllabusManager.getInstance().setPlanItemFinishedLocal(planId, planItemId, data != null ? data.getUserTrainingId() : null);
                    SyllabusManager.getInstance().store(context);
                    NotificationCenter.getInstance().notify("NOTIFICATION_SYLLABUS_UPDATE", null);
                }
                if (ResponseBean.isSuccess(data)) {
                    ProgramManager.this.recoverUserProgramStats(context, null);
                    if(data.getTrainingStat() != null){
                        ContextManager.getInstance().setCurrentUserTrainingState(data.getTrainingStat());
                    }
                    if(ContextManager.getInstance().isLoggedIn()) {
                        try {
                            // 排行为空或本次训练超过前一名时重新拉取排行
                            boolean needRecweek = weekFollowTrains.size() == 0;
                            // Example: the entry ranked just above has a total of 3000, the user
                            // has 2900 and this training adds 200; 3100 exceeds 3000, so the week
                            // ranking is fetched again. If the user is first there is no entry
                            // above and no re-fetch.
                            if(!needRecweek) {
                                FollowTrainingBean last = null;
                                for (FollowTrainingBean f : weekFollowTrains) {
                                    if (f.getUserId() == ContextManager.getInstance().getCurrentUser().getId()) {
                                        if (last != null && last.getTotalTime() < f.getTotalTime() + data.getLength()) {
                                            needRecweek = true;
                                        }
                                        break;
                                    }
                                    last = f;
                                }
                            }
                            boolean needRecmonth = monthFollowTrains.size() == 0;
                            if(!needRecmonth) {
                                FollowTrainingBean last = null;
                                for (FollowTrainingBean f : monthFollowTrains) {
                                    if (f.getUserId() == ContextManager.getInstance().getCurrentUser().getId()) {
                                        if (last != null && last.getTotalTime() < f.getTotalTime() + data.getLength()) {
                                            needRecmonth = true;
                                        }
                                        break;
                                    }
                                    last = f;
                                }
                            }
                            // Each ranking query replaces its list and posts its own update
                            // notification.
                            if (needRecweek) {
                                ProgramManager.this.queryFollowsWeekTrain(context, null);
                            }
                            if (needRecmonth) {
                                ProgramManager.this.queryFollowsMonthTrain(context, null);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        };
        ActionTask.execute(action, FinishTrainingResponseBean.class, callback);
    }

    /**
     * Same flow as finishProgramDaily for a standalone video, but success is read from the
     * response rather than the body, and video stats are refreshed instead of daily stats.
     */
    public void finishSingleVideo(final Context context, int videoId, final Integer planId, final Integer planItemId, final ResultCallback<FinishTrainingResponseBean> callback_in) {
        FinishSingleVideoTrainingRequest action = new FinishSingleVideoTrainingRequest(context, videoId, planId, planItemId);
        ResultCallback<FinishTrainingResponseBean> callback = new ResultCallback<FinishTrainingResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FinishTrainingResponseBean data) {
                if(planId != null && planItemId != null){
                    SyllabusManager.getInstance().setPlanItemFinishedLocal(planId, planItemId, data != null ? data.getUserTrainingId() : null);
                    SyllabusManager.getInstance().store(context);
                    NotificationCenter.getInstance().notify("NOTIFICATION_SYLLABUS_UPDATE", null);
                }
                if (response != null && response.isSuccess()) {
                    ProgramManager.this.recoverUserVideoStats(context, null);
                    if(data.getTrainingStat() != null){
                        ContextManager.getInstance().setCurrentUserTrainingState(data.getTrainingStat());
                    }
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        };
        ActionTask.execute(action, FinishTrainingResponseBean.class, callback);
    }

    /**
     * Counts a finished free-mode daily: the matching free item's count is incremented and its
     * finish time set to now, the plan's free daily becomes this daily even if no item matched,
     * and the plan and video stats are saved.
     */
    public void finishTrainPlanCurrentItemAtFreeMode(Context context, TrainPlan plan, int dailyId) {
        if (plan != null && plan.getFreeItems() != null) {
            for (int i = 0; i < plan.getFreeItems().size(); i++) {
                TrainPlan.FreeItem item = plan.getFreeItems().get(i);
                if (item.getDailyId() == dailyId) {
                    item.setCount(item.getCount() + 1);
                    item.setFinishTime(System.currentTimeMillis());
                    break;
                }
            }
            plan.setUpdateTime(System.currentTimeMillis());
        }

        if (plan != null) {
            plan.setFreeDailyId(dailyId);
        }

        storePlan(context);
        storeUserVideoStats(context);
        NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_UPDATE", null);
        NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_ITEM_FINISH", null);
    }

    /**
     * Marks the daily finished only when it is the first item or the item before it is finished,
     * so plan mode advances in order; with items A and B unfinished, finishing B does nothing to
     * B. The free-mode bookkeeping then runs as well.
     */
    public void finishTrainPlanCurrentItemAtPlanMode(Context context, TrainPlan plan, int dailyId) {
        if (plan != null && plan.getPlanItems() != null) {
            for (int i = 0; i < plan.getPlanItems().size(); i++) {
                TrainPlan.PlanItem item = plan.getPlanItems().get(i);
                if (item.getDailyId() == dailyId) {
                    if (i > 0) {
                        if (plan.getPlanItems().get(i - 1).getFinishTime() != null) {
                            item.setFinishTime(System.currentTimeMillis());
                        }
                    } else {
                        item.setFinishTime(System.currentTimeMillis());
                    }
                    break;
                }
            }
            plan.setUpdateTime(System.currentTimeMillis());
        }
        // The free-mode call already saves the plan and posts both notifications; the lines after
        // it repeat the save and the notices.
        finishTrainPlanCurrentItemAtFreeMode(context, plan, dailyId);
        storePlan(context);
        NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_UPDATE", null);
        NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_ITEM_FINISH", null);
    }

    /**
     * Rebuilds the program's plan when its plan items or free items no longer line up, position by
     * position, with the program's daily ids. Progress is carried over by daily id, so dailies
     * removed from the program lose their items and new dailies start unfinished. Returns true
     * only when a plan was replaced.
     */
    public boolean fixTrainPlan(ProgramBean p) {
        if (p != null && p.getProgramDailyList() != null) {
            TrainPlan tp = getTrainPlan(p.getId());
            if (tp != null) {
                // Despite the names, these flags mean the items already match; a null list or a
                // different length counts as a mismatch.
                boolean needFixnPlan = (tp.getPlanItems() == null || tp.getPlanItems().size() != p.getProgramDailyList().size()) ? false : true;
                if (needFixnPlan) {
                    for (int i = 0; i < p.getProgramDailyList().size(); i++) {
                        if (p.getProgramDailyList().get(i).getId() != tp.getPlanItems().get(i).getDailyId()) {
                            needFixnPlan = false;
                            break;
                        }
                    }
                }
                boolean needFixfPlan = (tp.getFreeItems() == null || tp.getFreeItems().size() != p.getProgramDailyList().size()) ? false : true;
                if (needFixfPlan) {
                    for (int i = 0; i < p.getProgramDailyList().size(); i++) {
                        if (p.getProgramDailyList().get(i).getId() != tp.getFreeItems().get(i).getDailyId()) {
                            needFixfPlan = false;
                            break;
                        }
                    }
                }

                // Either list out of step rebuilds both.
                if (!needFixnPlan || !needFixfPlan) {
                    Map<Integer, TrainPlan.PlanItem> lastPlanItems = new java.util.concurrent.ConcurrentHashMap<Integer, TrainPlan.PlanItem>();
                    if (tp.getPlanItems() != null) {
                        for (TrainPlan.PlanItem i : tp.getPlanItems()) {
                            try {
                                lastPlanItems.put(i.getDailyId(), i);
                            } catch (Exception e) {

                            }
                        }
                    }

                    Map<Integer, TrainPlan.FreeItem> lastFreeItems = new java.util.concurrent.ConcurrentHashMap<Integer, TrainPlan.FreeItem>();
                    if (tp.getFreeItems() != null) {
                        for (TrainPlan.FreeItem i : tp.getFreeItems()) {
                            try {
                                lastFreeItems.put(i.getDailyId(), i);
                            } catch (Exception e) {

                            }
                        }
                    }

                    // The new plan starts from buildTrainPlan, so its order follows the program's
                    // current daily list.
                    TrainPlan cp = ProgramManager.buildTrainPlan(p);

                    for (TrainPlan.PlanItem i : cp.getPlanItems()) {
                        TrainPlan.PlanItem li = lastPlanItems.get(i.getDailyId());
                        if (li != null) {
                            i.setFinishTime(li.getFinishTime());
                            i.setScheduleTime(li.getScheduleTime());
                        }
                    }
                    for (TrainPlan.FreeItem i : cp.getFreeItems()) {
                        TrainPlan.FreeItem li = lastFreeItems.get(i.getDailyId());
                        if (li != null) {
                            i.setFinishTime(li.getFinishTime());
                            i.setCount(li.getCount());
                        }
                    }
                    // Settings and join state are copied from the old plan; its update time is
                    // not.
                    cp.setBeginTime(tp.getBeginTime() > 0 ? tp.getBeginTime() : System.currentTimeMillis());

                    cp.setMode(tp.getMode());
                    cp.setRound(tp.getRound());
                    cp.setFreeDailyId(tp.getFreeDailyId());
                    cp.setRemind(tp.isRemind());
                    cp.setRemindTime(tp.getRemindTime());
                    cp.setJoin(tp.isJoin());
                    cp.setUnlocked(tp.isUnlocked());

                    updateTrainPlanInCache(cp);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs fixTrainPlan for each program and reports whether any plan was replaced, so callers
     * save only then.
     */
    public boolean fixTrainPlans(List<ProgramBean> ps) {
        boolean changed = false;

        if (ps != null && ps.size() > 0) {
            for (ProgramBean p : ps) {
                changed |= fixTrainPlan(p);
            }
        }

        return changed;
    }

    public List<ProgramBean> getAllPrograms(Matcher2<ProgramBean> matcher) {
        return programCache.getAllPrograms(matcher);
    }

    /**
     * Exact, case-sensitive title match over the cached programs.
     */
    public List<ProgramBean> getAllProgramsByTitle(final String title) {
        return getAllPrograms(new Matcher2<ProgramBean>() {
            @Override
            public boolean isMatch(ProgramBean item) {
                if(item.getTitle().equals(title)){
                    return true;
                }else{
                    return false;
                }
            }
        });
    }

    /**
     * Online programs, plus pre-online ones when the context allows them to be seen.
     */
    public List<ProgramBean> getAllProgramsVisible(){
        return ContextManager.getInstance().isPreOnlineVisible()
                ? programCache.getAllPrograms(ProgramBean.STATUS_ONLINE, ProgramBean.STATUS_PRE_ONLINE)
                : programCache.getAllPrograms(ProgramBean.STATUS_ONLINE);
    }

    public List<UserFavVideo> getAllUserFavVideos(){
        return  userFavVideos;
    }

    /**
     * Copies the statistics and orders them by update time, most recent first.
     */
    public List<UserVideoHistoryStatBean> getAllVideoStat() {
        List<UserVideoHistoryStatBean> uvs = new ArrayList<UserVideoHistoryStatBean>();
        Collection<UserVideoHistoryStatBean> cuvs = this.videoStats.values();
        if (cuvs != null) {
            uvs.addAll(cuvs);
            Collections.sort(uvs, new Comparator<UserVideoHistoryStatBean>() {
                @Override
                public int compare(UserVideoHistoryStatBean lhs, UserVideoHistoryStatBean rhs) {
                    return lhs.getUpdateTime() > rhs.getUpdateTime() ? -1 : (lhs.getUpdateTime() == rhs.getUpdateTime() ? 0 : 1);
                }
            });
        }
        return uvs;
    }

    /**
     * Programs that are not offline, not free, and pass isVFree.
     */
    public List<ProgramBean> getAllVipPrograms(){
        return getAllPrograms(new Matcher2<ProgramBean>() {
            @Override
            public boolean isMatch(ProgramBean item) {
                if(item.getStatus() == ProgramBean.STATUS_OFFLINE) return false;
                if(ProgramBean.isFree(item)) return false;
                if(ProgramBean.isVFree(item)) return true;
                return false;
            }
        });
    }

    /**
     * Sorts the visible programs by base factor, then by the program's play count, then by the
     * cached statistic play count, each descending. Each key is used only when both sides have it.
     * Returns null if sorting throws.
     */
    public List<ProgramBean> getAllVisibleProgramsSorted() {

        try {
            List<ProgramBean> allProgramsVisible = getAllProgramsVisible();
            // Example: base factors 20 and 20 fall through to play counts 500 and 300, so the
            // first program sorts first.
            Collections.sort(allProgramsVisible, new Comparator<ProgramBean>() {
                @Override
                public int compare(ProgramBean lhs, ProgramBean rhs) {
                    Integer s1 = null;
                    Integer s2 = null;
                    if (lhs.getBaseRecommendFactor() != null) {
                        s1 = lhs.getBaseRecommendFactor().getBase();
                    }
                    if (rhs.getBaseRecommendFactor() != null) {
                        s2 = rhs.getBaseRecommendFactor().getBase();
                    }
                    if (s1 != null && s2 != null) {
                        if (s1 > s2) {
                            return -1;
                        } else if (s1 < s2) {
                            return 1;
                        }
                    }
                    Long playCount1 = lhs.getPlayCount();
                    Long playCount2 = rhs.getPlayCount();
                    if (playCount1 != null && playCount2 != null) {
                        if (playCount1.longValue() > playCount2.longValue()) {
                            return -1;
                        } else if (playCount1 < playCount2) {
                            return 1;
                        }
                    }

                    ProgramStatBean p1 = getCachedProgramState(lhs.getId());
                    ProgramStatBean p2 = getCachedProgramState(rhs.getId());
                    if (p1 != null && p2 != null) {
                        if (p1.getPlayCount() > p2.getPlayCount()) {
                            return -1;
                        } else if (p1.getPlayCount() < p2.getPlayCount()) {
                            return 1;
                        }
                    }

                    return 0;
                }
            });

            return allProgramsVisible;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolves hot-comment ids through commentCache, skipping ids whose bean is missing; null when
     * no hot page has been loaded for the program.
     */
    public List<ProgramCommentBean> getCachedHotComments(int programId) {
        List<Long> ids = hotCommentIds.get(programId);
        if (ids != null) {
            List<ProgramCommentBean> commentBeans = new ArrayList<ProgramCommentBean>();
            synchronized (ids) {
                for (Long id : ids) {
                    ProgramCommentBean cmt = commentCache.get(id);
                    if (cmt != null) {
                        commentBeans.add(cmt);
                    }
                }
            }
            return commentBeans;
        } else {
            return null;
        }
    }

    public PraiseProgramCommentBean getCachedPraisedProgramComment(long id) {
        return praiseComments.get(id);
    }

    public ProgramBean getCachedProgram(int programId) {
        return programCache.get(programId);
    }

    /**
     * Returns the first visible program in catalogue order that plays the video, or null.
     */
    public ProgramBean getCachedProgramByVideoId(int videoId) {
        List<ProgramBean> vps = getAllProgramsVisible();
        for (ProgramBean pb : vps) {
            for (ProgramDailyBean pdb : pb.getProgramDailyList()) {
                if (pdb.getVideoId() == videoId) {
                    return pb;
                }
            }
        }

        return null;
    }

    /**
     * Matches the daily's content text exactly against the title; returns the first such visible
     * program.
     */
    public ProgramBean getCachedProgramByVideoName(String videoTitle) {
        List<ProgramBean> vps = getAllProgramsVisible();
        for (ProgramBean pb : vps) {
            for (ProgramDailyBean pdb : pb.getProgramDailyList()) {
                if (pdb.getContent() != null && pdb.getContent().equals(videoTitle)) {
                    return pb;
                }
            }
        }

        return null;
    }

    public ProgramCommentBean getCachedProgramComment(long id) {
        return commentCache.get(id);
    }

    /**
     * Same resolution as getCachedHotComments over the normal comment list.
     */
    public List<ProgramCommentBean> getCachedProgramComments(int programId) {
        List<Long> ids = programCommentIds.get(programId);
        if (ids != null) {
            List<ProgramCommentBean> commentBeans = new ArrayList<ProgramCommentBean>();
            synchronized (ids) {
                for (Long id : ids) {
                    ProgramCommentBean cmt = commentCache.get(id);
                    if (cmt != null) {
                        commentBeans.add(cmt);
                    }
                }
            }
            return commentBeans;
        } else {
            return null;
        }
    }

    public ProgramStatBean getCachedProgramState(int programId) {
        return programStats.get(programId);
    }

    /**
     * Ids missing from the cache are skipped, so the result can be shorter than the input.
     */
    public List<ProgramBean> getCachedPrograms(Collection<Integer> ids) {
        List<ProgramBean> data = new ArrayList<ProgramBean>();
        if (ids != null) {
            for (Integer id : ids) {
                ProgramBean p = getCachedProgram(id);
                if (p != null) {
                    data.add(p);
                }
            }
        }
        return data;
    }

    public List<RecommendProgramSubjectBean> getCachedYogaProgramCategories() {
        return this.yogaCategories;
    }

    /**
     * Essence-category programs that are flagged new and online; any exception returns what was
     * collected so far.
     */
    public List<ProgramBean> getElitedNew() {
        List<ProgramBean> list = new ArrayList<ProgramBean>();
        try {
            if (programsCategory != null && programsCategory.getCatEssence() != null) {
                List<Integer> pids = programsCategory.getCatEssence().getProgramIds();
                for (Integer pid : pids) {
                    if (isNewest(pid)) {
                        ProgramBean p = getCachedProgram(pid);
                        if (p != null && ProgramBean.isOnline(p)) {
                            list.add(p);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Scans the whole list without stopping, so with duplicates the last match is returned.
     */
    public UserFavVideo getFavVideoByVideoId(int videoId){
        UserFavVideo result = null;
        for(UserFavVideo e : userFavVideos){
            if(e.getVideoId() == videoId){
                result = e;
            }
        }
        return  result;
    }

    /**
     * New programs that are online and free, ordered by descending program id.
     */
    public List<ProgramBean> getFreeNew() {
        List<ProgramBean> list = new ArrayList<ProgramBean>();
        try {
            List<Integer> pids = newestPrograms.getAllIds();
            Collections.sort(pids, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return rhs.compareTo(lhs);
                }
            });
            for (Integer pid : pids) {
                ProgramBean p = getCachedProgram(pid);
                if (p != null && ProgramBean.isOnline(p) && ProgramBean.isFree(p)) {
                    list.add(p);
                }
            }
        } catch (Exception e) {

        }
        return list;
    }

    public Meditation getMeditationById(Integer id){
        return meditations.get(id);
    }

    /**
     * Linear search by int value of the id.
     */
    public MeditationPlan getMeditationPlanById(Integer id){
        for(MeditationPlan p:meditationPlans){
            if(p.getId() == id.intValue()) return p;
        }
        return null;
    }

    public List<MeditationPlan> getMeditationPlans(){
        return this.meditationPlans;
    }

    /**
     * Returns a copy taken under the same lock the ranking queries write under.
     */
    public synchronized List<FollowTrainingBean> getMonthFollowsTrains() {
        return new ArrayList<FollowTrainingBean>(monthFollowTrains);
    }

    /**
     * 1-based rank of the current user within a union's month ranking, or 0 when the union or user
     * is absent.
     */
    public synchronized int getMonthRankInUnion(int unionId) {
        List<FollowTrainingBean> unionTrains = monthUnionTrains.get(unionId);
        if(unionTrains != null) {
            for(int i=0; i<unionTrains.size(); i++){
                if(unionTrains.get(i).getUserId() == ContextManager.getInstance().getCurrentUser().getId()){
                    return i+1;
                }
            }
        }
        return 0;
    }

    public synchronized List<FollowTrainingBean> getMonthUnionTrains(int unionId) {
        return monthUnionTrains.get(unionId);
    }

    /**
     * Returns programs for which isOneSong is false; getOneSongSong returns the rest.
     */
    public List<ProgramBean> getOneSongPrograms(){
        return getAllPrograms(new Matcher2<ProgramBean>() {
            @Override
            public boolean isMatch(ProgramBean item) {
                return !ProgramBean.isOneSong(item);
            }
        });
    }

    public List<ProgramBean> getOneSongSong(){
        return getAllPrograms(new Matcher2<ProgramBean>() {
            @Override
            public boolean isMatch(ProgramBean item) {
                return ProgramBean.isOneSong(item);
            }
        });
    }

    public List<ProgramHistoryBean> getProgramHistory() {
        return programHistoryCache.getAll();
    }

    /**
     * Drops unknown ids and pre-online programs that are not visible, keeping input order.
     */
    public List<Integer> getProgramIdsVisible(List<Integer> ids) {
        List<Integer> vids = new ArrayList<Integer>();
        if (ids != null && ids.size() > 0) {
            for (Integer id : ids) {
                ProgramBean p = getCachedProgram(id);
                if (p == null || (ProgramBean.isPreOnline(p) && !ContextManager.getInstance().isPreOnlineVisible()))
                    continue;
                vids.add(id);
            }
        }

        return vids;
    }

    /**
     * Index 0 sums file sizes scaled by 1024*1024 and index 1 sums video times, each distinct
     * video once; a file size of 12 adds 12,582,912. Uncached videos add nothing.
     */
    public long[] getProgramInfos(ProgramBean program) {
        long[] infos = new long[2];
        if (program != null && program.getProgramDailyList() != null) {
            Set<Integer> vids = new HashSet<Integer>();
            for (ProgramDailyBean pdb : program.getProgramDailyList()) {
                if (!vids.contains(pdb.getVideoId())) {
                    vids.add(pdb.getVideoId());
                    VideoBean video = VideoManager.getInstance().getCachedVideo(pdb.getVideoId());
                    if (video != null) {
                        infos[0] += video.getFileSize() * 1024 * 1024;
                        infos[1] += video.getTime();
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Total of the user's play counts over all dailies of the program; dailies without a statistic
     * add nothing.
     */
    public int getProgramPlayCount(int programId) {
        ProgramBean p = getCachedProgram(programId);
        int c = 0;
        if (p != null && p.getProgramDailyList() != null) {
            for (ProgramDailyBean pd : p.getProgramDailyList()) {
                UserProgramDailyHistoryStatBean d = getUserProgramDailyStat(pd.getId());
                if (d != null) {
                    c += d.getCount();
                }
            }
        }
        return c;
    }

    public List<TrainHistory> getTrainHistories() {
        return trainHistories;
    }

    /** The disposable training of the last successful requestDisposableTraining, or null. */
    public DisposableTrainingBean getCachedDisposableTraining() {
        return disposableTraining;
    }

    /**
     * Fetches the current disposable training, then its video. The callback gets the training's
     * response and the video, which is null when the training or its video can't be had.
     */
    public void requestDisposableTraining(final Context context, final DualResultCallback<DisposableTrainingResponseBean, VideoBean> callback) {
        ActionTask.execute(new GetDisposableTrainingAction(context), DisposableTrainingResponseBean.class, new ResultCallback<DisposableTrainingResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest request, final ActionResponse response, final DisposableTrainingResponseBean data) {
                if (ResponseBean.isSuccess(data) && data.getDisposableTraining() != null) {
                    // Cached before the video fetch, so getCachedDisposableTraining holds it even
                    // if the video cannot be fetched.
                    disposableTraining = data.getDisposableTraining();
                    VideoManager.getInstance().fetchVideo(context, disposableTraining.getVideoId(), new DualResultCallback<VideoBean, VideosResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest videoRequest, ActionResponse videoResponse, VideoBean video, VideosResponseBean videos) {
                            if (callback != null) {
                                callback.actionFinished(request, response, data, video);
                            }
                        }
                    });
                } else if (callback != null) {
                    callback.actionFinished(request, response, data, null);
                }
            }
        });
    }

    /**
     * Fills the recommended programs: the visible programs ranked for this user, the joined ones
     * left out.
     */
    public void updateProgramRecomend() {
        // Joined plans whose program is cached become the references: they are excluded from the
        // result and steer the similarity term of the score.
        List<ProgramBean> joined = new ArrayList<ProgramBean>();
        for (TrainPlan plan : trainPlans.values()) {
            ProgramBean p = plan.isJoin() ? getCachedProgram(plan.getProgramId()) : null;
            if (p != null) {
                joined.add(p);
            }
        }
        List<ProgramBean> relevant = getProgramsRelevant(joined.toArray(new ProgramBean[joined.size()]));
        // Cleared and refilled under the list's own lock so getProgramRecommend never copies a
        // half-built list.
        synchronized (recommendedProgramIds) {
            recommendedProgramIds.clear();
            for (ProgramBean p : relevant) {
                recommendedProgramIds.add(p.getId());
            }
        }
    }

    public List<Integer> getProgramRecommend() {
        synchronized (recommendedProgramIds) {
            return new ArrayList<Integer>(recommendedProgramIds);
        }
    }

    public List<UserProgramHistoryBean> getProgramUserHistories(int programId) {
        return userProgramHistories.get(programId);
    }

    public List<UserProgramHistoryBean> getProgramUserHistoriesDistinct(int programId) {
        return distinctUserProgramHistories.get(programId);
    }

    /**
     * Ranks the visible programs for this user. The given programs are removed, programs scoring
     * -1 are dropped, and the rest are sorted by score, highest first. Outside debug mode only the
     * two best paid programs keep their place; later paid ones are moved to the end.
     */
    public List<ProgramBean> getProgramsRelevant(ProgramBean... differences) {
        List<ProgramBean> list = getAllProgramsVisible();

        if (differences != null && differences.length > 0) {
            // Iterates backwards so removing by index does not skip the following element.
            for (int i = list.size() - 1; i >= 0; i--) {
                ProgramBean p = list.get(i);
                for (ProgramBean program : differences) {
                    if (program != null && p.getId() == program.getId()) {
                        list.remove(i);
                        break;
                    }
                }
            }
        }

        List<EntryBean<Integer, Long>> scores = new ArrayList<EntryBean<Integer, Long>>();
        for (ProgramBean p : list) {
            long score = getProgramScore(p, differences);
            if (score >= 0) {
                scores.add(EntryBean.newEntry(p.getId(), score));
            }
        }
        Collections.sort(scores, new Comparator<EntryBean<Integer, Long>>() {

            @Override
            public int compare(EntryBean<Integer, Long> lhs, EntryBean<Integer, Long> rhs) {
                if (lhs.getValue() == null || rhs.getValue() == null)
                    return 0;
                return lhs.getValue() > rhs.getValue() ? -1
                        : (lhs.getValue().longValue() == rhs.getValue().longValue() ? 0 : 1);
            }
        });

        // Example with ranked A paid, B free, C paid, D paid, E free: A and C are kept in place, D
        // is deferred, giving A, B, C, E, D.
        int c = 0;
        list = new ArrayList<ProgramBean>();

        List<ProgramBean> buyPrograms = new ArrayList<ProgramBean>();

        for (EntryBean<Integer, Long> en : scores) {
            ProgramBean p = getCachedProgram(en.getKey());
            if(p != null){
                if(!AppManager.getInstance().isDebugMode() && !ProgramBean.isFree(p)){
                    if(c<2){
                        c++;
                        list.add(p);
                    }else{
                        buyPrograms.add(p);
                    }
                }else{
                    list.add(p);
                }
            }
        }

        list.addAll(buyPrograms);

        return list;
    }

    /**
     * Skips pre-online programs that are not visible and keeps input order.
     */
    public List<ProgramBean> getProgramsVisible(List<Integer> ids) {
        List<ProgramBean> list = new ArrayList<ProgramBean>();
        if (ids != null && ids.size() > 0) {
            for (Integer id : ids) {
                ProgramBean p = getCachedProgram(id);
                if (ProgramBean.isPreOnline(p) && !ContextManager.getInstance().isPreOnlineVisible()) {
                    continue;
                } else {
                    list.add(p);
                }
            }
        }
        return list;
    }

    /**
     * Sorts a copy so the category's own id order is left unchanged; descending id order, null
     * without a category.
     */
    public List<Integer> getSortedCachedEssenceProgramIds() {
        List<Integer> ids = null;
        if (programsCategory != null) {
            ids = JsonUtil.copyList(programsCategory.getCatEssence().getProgramIds(), Integer.class);
            Collections.sort(ids, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return rhs.compareTo(lhs);
                }
            });
        }
        return ids;
    }

    public TrainPlan getTrainPlan(int programId) {
        return trainPlans.get(programId);
    }

    /**
     * Counts finished items that are not rest days; the plan items list must be non-null.
     */
    public int getTrainPlanFinishedCountUnRest(TrainPlan trainPlan) {
        int c = 0;
        if (trainPlan != null) {
            for (TrainPlan.PlanItem item : trainPlan.getPlanItems()) {
                if (!item.isRest() && item.getFinishTime() != null) {
                    c++;
                }
            }
        }

        return c;
    }

    /**
     * Builds the list of days shown for a plan. Each item first gets its finish day or the day
     * after the previous item, starting from yesterday. Rest items that only pad the past are
     * removed, then every unfinished step is redated to one day after the step before it but never
     * before today.
     */
    public List<FixedStep> getTrainPlanFixedSteps(TrainPlan trainPlan) {
        if (trainPlan == null) {
            return null;
        }

        List<FixedStep> steps = new ArrayList<FixedStep>();
        Date today = new Date();
        // Starting one day before today means an unfinished first item lands on today.
        long lastDate = today.getTime() - 86400000;

        for (TrainPlan.PlanItem planItem : trainPlan.getPlanItems()) {
            lastDate = planItem.getFinishTime() != null ? planItem.getFinishTime() : (lastDate + 86400000);
            lastDate = getTimeOfDay(lastDate);
            steps.add(new FixedStep(planItem, new Date(lastDate)));
        }

        long todayTime = getTimeOfDay(today.getTime());
        // idx ends at the last finished non-rest step, or 0 when none is finished.
        int idx = 0;
        // remove remain rests
        for (int i = 0; i < steps.size(); i++) {
            FixedStep step = steps.get(i);
            if (!step.item.isRest() && step.item.getFinishTime() != null) {
                idx = i;
            }
        }

        // Removes rest steps right after idx whose day is already past, stopping at the first
        // non-rest step or the first step dated today or later; i is stepped back after each
        // removal to stay on the shifted element.
        for (int i = idx + 1; i < steps.size(); i++) {
            FixedStep step = steps.get(i);
            if (!step.item.isRest() || getTimeOfDay(step.date.getTime()) >= todayTime) {
                break;
            }
            steps.remove(i);
            i--;
        }

        // remove before rests
        for (int i = idx; i >= 0; i--) {
            // Rest steps at or before idx are all dropped; walking down from idx keeps the
            // remaining lower indices valid.
            FixedStep step = steps.get(i);
            if (step.item.isRest()) {
                steps.remove(i);
            }
        }

        // Example with today T: A finished T-3, then a rest dated T-2 is removed, and unfinished B
        // becomes max(T-3 + 1 day, T), which is T. A step after B gets T+1.
        lastDate = 0;

        for (int i = 0; i < steps.size(); i++) {
            FixedStep step = steps.get(i);

            if (step.item.getFinishTime() == null) {
                if (i != 0) {
                    lastDate += 86400000;
                    if (lastDate < todayTime) {
                        lastDate = todayTime;
                    }
                } else {
                    lastDate = todayTime;
                }

                step.date = new Date(lastDate);
            } else {
                lastDate = step.date.getTime();
            }
        }

        return steps;
    }

    /**
     * Scans from the last item back and returns the first one scheduled today or finished today,
     * or null.
     */
    public TrainPlan.PlanItem getTrainPlanItemToday(TrainPlan plan) {
        if (plan != null && plan.getPlanItems() != null) {
            for (int i = plan.getPlanItems().size() - 1; i >= 0; i--) {
                TrainPlan.PlanItem item = plan.getPlanItems().get(i);
                if(DateUtils.isToday(item.getScheduleTime())){
                    return item;
                }
                if(item.getFinishTime() != null){
                    if(DateUtils.isToday(item.getFinishTime())){
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Finish time of the last finished plan item, or 0; the plan and its items must be non-null.
     */
    public long getTrainPlanLastTrainTime(TrainPlan trainPlan) {
        for (int i = trainPlan.getPlanItems().size() - 1; i >= 0; i--) {
            TrainPlan.PlanItem item = trainPlan.getPlanItems().get(i);
            if (item.getFinishTime() != null) {
                return item.getFinishTime();
            }
        }

        return 0;
    }

    /**
     * A new list of all plans, latest begin time first.
     */
    public List<TrainPlan> getTrainPlans() {
        List<TrainPlan> plans = new ArrayList<TrainPlan>(trainPlans.values());
        Collections.sort(plans, new Comparator<TrainPlan>() {
            @Override
            public int compare(TrainPlan lhs, TrainPlan rhs) {
                int result = 0;
                if (lhs != null && rhs != null) {
                    if (lhs.getBeginTime() < rhs.getBeginTime()) {
                        result = 1;
                    } else if (lhs.getBeginTime() > rhs.getBeginTime()) {
                        result = -1;
                    }
                }
                return result;
            }
        });
        return plans;
    }

    public UserProgramDailyHistoryStatBean getUserProgramDailyStat(int dailyId) {
        return dailyStats.get(dailyId);
    }

    /**
     * A copy of the indexed program ids, empty when the video is not indexed.
     */
    public List<Integer> getVideoPrograms(int videoId) {
        List<Integer> pids = new ArrayList<Integer>();
        UniqueList<Integer> ps = videoPrograms.get(videoId);
        if (ps != null) {
            pids.addAll(ps);
        }
        return pids;
    }

    public UserVideoHistoryStatBean getVideoStat(int videoId) {
        return videoStats.get(videoId);
    }

    /**
     * Visible new program ids, highest id first; pairs with an uncached program compare equal.
     */
    public List<Integer> getVisibleNewestProgramIds() {
        List<Integer> pids = new ArrayList<Integer>();
        List<Integer> allProgramId = newestPrograms.getAllIds();
        for (Integer pid : allProgramId) {
            ProgramBean p = getCachedProgram(pid);
            if (isProgramVisible(p)) {
                pids.add(pid);
            }
        }

        Collections.sort(pids, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                int result = 0;

                ProgramBean lp = getCachedProgram(lhs);
                ProgramBean rp = getCachedProgram(rhs);
                if (lp != null && rp != null) {
                    result = Integer.valueOf(rp.getId()).compareTo(Integer.valueOf(lp.getId()));
                }

                return result;
            }
        });

        return pids;
    }

    public synchronized List<FollowTrainingBean> getWeekFollowsTrains() {
        return new ArrayList<FollowTrainingBean>(weekFollowTrains);
    }

    public synchronized int getWeekRankInUnion(int unionId) {
        List<FollowTrainingBean> unionTrains = weekUnionTrains.get(unionId);
        if(unionTrains != null) {
            for(int i=0; i<unionTrains.size(); i++){
                if(unionTrains.get(i).getUserId() == ContextManager.getInstance().getCurrentUser().getId()){
                    return i+1;
                }
            }
        }
        return 0;
    }

    public synchronized List<FollowTrainingBean> getWeekUnionTrains(int unionId) {
        return weekUnionTrains.get(unionId);
    }

    /**
     * True when any cached video of the program has a non-blank HD url.
     */
    public boolean hasHdVideo(ProgramBean p) {
        boolean hd = false;
        if (p != null && p.getProgramDailyList() != null) {
            for (ProgramDailyBean pdb : p.getProgramDailyList()) {
                VideoBean video = VideoManager.getInstance().getCachedVideo(pdb.getVideoId());
                if (video != null && video.getHdUrl() != null && video.getHdUrl().trim().length() > 0) {
                    hd = true;
                    break;
                }
            }
        }
        return hd;
    }

    /**
     * Loads the persisted state in an order later steps depend on: plans, training history, the
     * program catalogue, program history, then plan repair against the catalogue; after the
     * listeners are registered come newest programs, praise, statistics and plan scheduling, then
     * categories, date-change ids and favourite videos. The initialised flag is set first.
     */
    @Override
    protected void initImpl(Context context) {
        initialized = true;

        // Plans are written under both FileUtil and FileUtil2 by storePlan; the FileUtil2 copy is
        // read only when the first load yields nothing.
        List<TrainPlan> plans = FileUtil.loadList(context, getTrainPlanKey(), TrainPlan.class);
        if(plans == null || plans.size() == 0){
            plans = FileUtil2.loadList(context, getTrainPlanKey(), TrainPlan.class);
        }
        if (plans != null) {
            for (TrainPlan plan : plans) {
                trainPlans.put(plan.getProgramId(), plan);
            }
        }

        List<TrainHistory> histories = FileUtil.loadList(context, "KEY_FILE_TRAIN_HISTORIES", TrainHistory.class);
        if (histories != null) {
            trainHistories.addAll(histories);
        }

        // The older list file is loaded first and the KEY_FILE_PROGRAM_LIST2 cache replaces it
        // when present; the video index is built only in that second case.
        List<ProgramBean> pbs = FileUtil.loadList(context, "KEY_FILE_PROGRAM_LIST", ProgramBean.class);
        if (pbs != null) {
            programCache.set(pbs);
        }

        // Local variables here shadow the fields of the same name, so the this. prefix marks the
        // field.
        ProgramCache programCache = FileUtil.loadObject(context, "KEY_FILE_PROGRAM_LIST2", ProgramCache.class);
        if (programCache != null) {
            this.programCache.set(programCache);
            buildVideoProgramIndex();
        }

        ProgramHistoryCache programHistoryCache = FileUtil.loadObject(context, "KEY_FILE_PROGRAM_HISTORY", ProgramHistoryCache.class);
        if (programHistoryCache != null) {
            this.programHistoryCache.set(programHistoryCache);
        }

        // Needs the catalogue already loaded, because fixTrainPlan compares each plan with its
        // program's dailies.
        try {
            if (fixTrainPlans(this.programCache.getAllPrograms())) {
                storePlan(context);
            }
        } catch (Exception e) {

        }

        NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_UPDATE", null);
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGOUT_PRECHECK");
        NotificationCenter.getInstance().addListener(this, "NOTIFICTION_ERROR_TRAIN_PLAN");

        // Entries older than 14 days are trimmed, 14*24*60*60*1000 = 1,209,600,000 ms, and the
        // file is rewritten only if something was trimmed.
        ProgramNews np = FileUtil.loadObject(context, "KEY_FILE_NEWEST_PROGRAMS", ProgramNews.class);
        if (np != null) {
            boolean trimmed = np.trim(System.currentTimeMillis() - 14 * 24 * 60 * 60 * 1000);
            this.newestPrograms = np;
            if (trimmed) {
                storeNewestProgram(context);
            }
        }

        Set<Integer> praisedProgramIds = FileUtil.loadSet(context, "KEY_FILE_PRAISE_PROGRAM", Integer.class);
        if (praisedProgramIds != null) {
            this.praisedProgramIds.addAll(praisedProgramIds);
        }

        Map<Integer, ProgramStatBean> stats = FileUtil.loadMap(context, "KEY_FILE_PROGRAM_STATS", Integer.class, ProgramStatBean.class);
        if (stats != null) {
            programStats.putAll(stats);
        }

        Map<Integer, UserVideoHistoryStatBean> videoStats = FileUtil.loadMap(context, "KEY_FILE_VIDEO_PLAY_STAT_HISTORY", Integer.class, UserVideoHistoryStatBean.class);
        if (videoStats != null) {
            this.videoStats.putAll(videoStats);
        }

        Map<Integer, UserProgramDailyHistoryStatBean> programStats = FileUtil.loadMap(context, "KEY_FILE_DAILY_PLAY_STAT_HISTORY", Integer.class, UserProgramDailyHistoryStatBean.class);
        if (programStats != null) {
            this.dailyStats.putAll(programStats);
        }

        // Runs after the daily statistics are loaded, because arrangePlan raises free-item counts
        // from them.
        arrangeAllPlans(false);

        ProgramsCategoryResponseBean pcb = FileUtil.loadObject(context, "KEY_FILE_PROGRAM_CATS", ProgramsCategoryResponseBean.class);
        if (pcb != null) {
            this.programsCategory = pcb;
        }

        List<RecommendProgramSubjectBean> yogaProgramCategories = FileUtil.loadList(context, "KEY_FILE_RECOMMEND_PROGRAM_CATS", RecommendProgramSubjectBean.class);
        if (yogaProgramCategories != null) {
            this.yogaCategories.addAll(yogaProgramCategories);
        }

        Set<Long> dateChangeUserIds = FileUtil.loadSet(context, "KEYST_SET_DATE_CHANGE_USER_IDS", Long.class);
        if (dateChangeUserIds != null) {
            this.dateChangeUserIds.addAll(dateChangeUserIds);
        }

        List<UserFavVideo> userFavVideos = FileUtil.loadList(context, "KEY_USER_FAV_VIDEOS", UserFavVideo.class);
        if(userFavVideos != null){
            this.userFavVideos.addAll(userFavVideos);
        }

    }

    /**
     * Based on the program history cache, independent of the local plan's join flag checked by
     * isJoinedTrainPlan.
     */
    public boolean isJoinedProgram(int programId) {
        return programHistoryCache.get(programId) != null;
    }

    public boolean isJoinedTrainPlan(int programId) {
        TrainPlan plan = getTrainPlan(programId);
        return plan != null && plan.isJoin();
    }

    public boolean isNewest(int programId) {
        return newestPrograms.isNew(programId);
    }

    public boolean isPraised(int programId) {
        return praisedProgramIds.contains(programId);
    }

    public boolean isProgramVisible(ProgramBean p) {
        return p != null && (!ProgramBean.isPreOnline(p) || ContextManager.getInstance().isPreOnlineVisible());
    }

    /**
     * Looks only at the last non-rest item: finished if it has a finish time. A null plan or a
     * plan of only rest items counts as finished.
     */
    public boolean isTrainPlanFinished(TrainPlan plan) {
        boolean finished = true;

        if (plan != null) {
            for (int i = plan.getPlanItems().size() - 1; i >= 0; i--) {
                TrainPlan.PlanItem item = plan.getPlanItems().get(i);
                if (!item.isRest()) {
                    finished = item.getFinishTime() != null;
                    break;
                }
            }
        }
        return finished;
    }

    /**
     * Returns true both when today's scheduled item is finished and when no item is scheduled
     * today.
     */
    @Deprecated
    public boolean isTrainPlanTodayHasFinish(TrainPlan plan){
        if(plan != null && plan.getPlanItems() != null){
            TrainPlan.PlanItem itemToday = null;
            for(TrainPlan.PlanItem i : plan.getPlanItems()){
                if(DateUtils.isToday(i.getScheduleTime())){
                    itemToday = i;
                    break;
                }
            }
            if(itemToday == null || itemToday.getFinishTime() != null){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    public boolean isUserFavVideos(int videoId){
        return getFavVideoByVideoId(videoId) != null;
    }

    /**
     * Joins each program's plan, building one if missing, and records it in the training history.
     * Meeting a program whose plan is already joined returns from the whole method, so later
     * programs, the join notification and the save are skipped.
     */
    public void joinTrainPlan(ProgramBean... programs) {
        if (programs != null && programs.length > 0) {
            for (ProgramBean program : programs) {
                TrainPlan plan = getTrainPlan(program.getId());
                if (plan != null && plan.isJoin()) {
                    return;
                }
                if (plan == null) {
                    plan = ProgramManager.buildTrainPlan(program);
                    trainPlans.put(program.getId(), plan);
                }

                long time = System.currentTimeMillis();
                plan.setBeginTime(time);
                plan.setUpdateTime(time);
                plan.setJoin(true);
                // Joining switches a free-mode plan to plan mode; the begin and update times
                // restart now.
                if(plan.getMode() == TrainPlan.MODE_FREE){
                    plan.setMode(TrainPlan.MODE_PLAN);
                }
                addTrainHistory(program);
            }
            NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_JOIN", null);
            // The last notify time is stored in SimpleCache and saved asynchronously alongside the
            // plan save.
            SimpleCache.getInstance().putLong("KEYSC_L_TRAIN_LAST_NOTIFY_TIME_IN_PROGREAM", System.currentTimeMillis());
            SimpleCache.getInstance().saveAsync();
            storePlan(AppManager.getInstance().getAppContext());
        }
    }

    /**
     * Loads one page of hot comments into commentCache and hotCommentIds; page 0 replaces the list
     * and later pages append. The "1" argument is passed through as is.
     */
    public void loadHotPage(Context context, final Integer programId, final int pageIndex, int pageSize, final ResultCallback<ProgramCommentsResponseBean> callback_in) {
        LoadProgramCommentPage page = new LoadProgramCommentPage(context, programId, pageIndex, pageSize, "1");
        ActionTask.execute(page, ProgramCommentsResponseBean.class, new ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramCommentsResponseBean data) {
                if (ResponseBean.isSuccess(data) && programId != null) {
                    if (data.getComments() != null) {
                        List<Long> ids = hotCommentIds.get(programId);
                        if (ids == null) {
                            ids = new ArrayList<Long>();
                            hotCommentIds.put(programId, ids);
                        }
                        if (pageIndex == 0) {
                            ids.clear();
                        }

                        List<Long> commentIds = new ArrayList<Long>();
                        for (ProgramCommentBean pcb : data.getComments()) {
                            commentIds.add(pcb.getId());
                            commentCache.put(pcb.getId(), pcb);
                        }
                        synchronized (ids) {
                            ids.addAll(commentIds);
                        }
                        // Raises the cached comment count to the number of hot ids held when that
                        // is larger, so counts never show fewer than the comments listed.
                        try {
                            ProgramStatBean cp = getCachedProgramState(programId);
                            if (cp != null) {
                                if (ids.size() > cp.getCommentCount()) {
                                    cp.setCommentCount(ids.size());
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Appends the next page after lastId to the program's history list, creating it when absent;
     * the user argument is passed as null.
     */
    public void loadMoreProgramUserHistories(Context context, final int programId, long lastId, int pageSize, final ResultCallback<UserProgramHistoryResponseBean> callback_in) {
        LoadMoreUserProgramHistoryAction action = new LoadMoreUserProgramHistoryAction(context, programId, null, pageSize, lastId);
        ActionTask.execute(action, UserProgramHistoryResponseBean.class, new ResultCallback<UserProgramHistoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserProgramHistoryResponseBean data) {
                if (data != null && data.isSuccess() && data.getHistories() != null) {
                    List<UserProgramHistoryBean> items = userProgramHistories.get(programId);
                    if (items == null) {
                        items = new ArrayList<UserProgramHistoryBean>();
                        userProgramHistories.put(programId, items);
                    }
                    items.addAll(data.getHistories());
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    public void logProgramCategoryRequest(Context context, int type, final ResultCallback<ResponseBean> callback_in) {
        ActionTask.execute(new LogProgramCategoryAction(context, type), ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Logout clears the per-user state; a plan error also clears it and then saves the now-empty
     * plan map under the current user's key.
     */
    @Override
    public void onNotification(String name, Object data) {
        if ("NOTIFICATION_LOGOUT_PRECHECK".equals(name)) {
            ProgramManager.this.release();
            ContextManager.getInstance().isLoggedIn();
        }else if("NOTIFICTION_ERROR_TRAIN_PLAN".equals(name)){
            ProgramManager.this.release();
            storePlan(AppManager.getInstance().getAppContext());
        }
    }

    /**
     * Passes both the target user and the comment's author; on success marks the local comment
     * praised and increments its count.
     */
    public void praiseProgramComment(Context context, long toUserId, final CommentBean comment, final ResultCallback<ResponseBean> callback_in) {
        PraiseProgramComment action = new PraiseProgramComment(context, toUserId, comment.getId(), comment.getUserId());
        ActionTask.execute(action, ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                if(ResponseBean.isSuccess(data)){
                    comment.setPraised(true);
                    comment.setPraiseCount(comment.getPraiseCount()+1);
                    NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_PRAISE_UPDATE", null);
                }
                if(callback_in != null){
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Fetches statistics for every program id in the catalogue in one request.
     */
    public void queryAllProgramStates(Context context, ResultCallback<ProgramStatsResponseBean> callback_in) {
        queryProgramStates(context, programCache.getIds(), callback_in);
    }

    /**
     * Caches every returned comment; response must be non-null because isSuccess is called on it.
     */
    public void queryCommentsByIds(Context context, Collection<Long> ids, final ResultCallback<ProgramCommentsResponseBean> callback_in) {
        GetProgramCommentByIds action = new GetProgramCommentByIds(context, ids);
        ActionTask.execute(action, ProgramCommentsResponseBean.class, new ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramCommentsResponseBean data) {
                if (response.isSuccess() && data != null && data.isSuccess()) {
                    if (data.getComments() != null) {
                        for (ProgramCommentBean cc : data.getComments()) {
                            commentCache.put(cc.getId(), cc);
                        }
                    }
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * On success replaces the month ranking under synchronized(this), so the synchronized getters
     * see either the old or the new list.
     */
    public void queryFollowsMonthTrain(Context context, final ResultCallback<FollowTrainingRankResponseBean> callback_in){
        FollowMonthTrainingTotal action = new FollowMonthTrainingTotal(context);
        ActionTask.execute(action, FollowTrainingRankResponseBean.class, new ResultCallback<FollowTrainingRankResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FollowTrainingRankResponseBean data) {
                if(ResponseBean.isSuccess(data)){
                    synchronized (ProgramManager.this) {
                        monthFollowTrains.clear();
                        if (data.getFollowTrains() != null) {
                            monthFollowTrains.addAll(data.getFollowTrains());
                        }
                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_RANK_MONTH_UPDATE", null);
                }
                if(callback_in != null){
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    public void queryFollowsWeekTrain(Context context, final ResultCallback<FollowTrainingRankResponseBean> callback_in){
        FollowWeekTrainingTotal action = new FollowWeekTrainingTotal(context);
        ActionTask.execute(action, FollowTrainingRankResponseBean.class, new ResultCallback<FollowTrainingRankResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FollowTrainingRankResponseBean data) {
                if(ResponseBean.isSuccess(data)){
                    synchronized (ProgramManager.this) {
                        weekFollowTrains.clear();
                        if (data.getFollowTrains() != null) {
                            weekFollowTrains.addAll(data.getFollowTrains());
                        }
                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_RANK_WEAK_UPDATE", null);
                }
                if(callback_in != null){
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * The callback is called only on success; failures produce no callback at all. The 0 and cache
     * policy 2 arguments are passed through as is.
     */
    public void queryFreeProgramCategory(final Context context, final ResultCallback<ProgramsCategoryTypeResponseBean> callback_in) {
        ProgramCatByTypeRequest action = new ProgramCatByTypeRequest(context, 0);
        action.setCachePolicy(2);
        ActionTask.execute(action, ProgramsCategoryTypeResponseBean.class, new ResultCallback<ProgramsCategoryTypeResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramsCategoryTypeResponseBean data) {
                if(ResponseBean.isSuccess(data)) {
                    if (callback_in != null) {
                        callback_in.actionFinished(request, response, data);
                    }
                }
            }
        });
    }

    /**
     * The first call per program asks the server and stores the answer; later calls answer from
     * praisedProgramIds with a synthesized status "1" and a CachedAction.
     */
    public void queryIsPraised(Context context, final int programId, final ResultCallback<BooleanResponseBean> callback_in) {
        if (praiseChecked.contains(programId)) {
            if (callback_in != null) {
                BooleanResponseBean b = new BooleanResponseBean();
                b.setResult(isPraised(programId));
                b.setStatus("1");
                callback_in.actionFinished(null, new CachedAction(), b);
            }
        } else {
            ActionTask.execute(new IsProgramPraisedRequest(context, programId), BooleanResponseBean.class,
                    new ResultCallback<BooleanResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, BooleanResponseBean data) {
                            if (response.isSuccess() && data != null && data.isSuccess()) {
                                if (data.isResult()) {
                                    praisedProgramIds.add(programId);
                                } else {
                                    praisedProgramIds.remove(programId);
                                }
                                storePraise(context);
                                praiseChecked.add(programId);
                            }
                            if (callback_in != null) {
                                callback_in.actionFinished(request, response, data);
                            }
                        }
                    });
        }
    }

    /**
     * On success replaces the meditation plan list with the server's list.
     */
    public void queryListMeditationPlans(Context context, final ResultCallback<ListMeditationPlansResponse> callback){
        ListMeditationPlansAction action = new ListMeditationPlansAction(context);
        ActionTask.execute(action, ListMeditationPlansResponse.class, new ResultCallback<ListMeditationPlansResponse>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ListMeditationPlansResponse data) {
                if(ResponseBean.isSuccess(data)){
                    meditationPlans = data.getPlans();
                }
                if(callback != null){
                    callback.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Merges the returned meditations into the map by id; the list must be non-null on success.
     */
    public void queryMeditationsByIds(Context context, Collection<Integer> ids, final ResultCallback<GetMeditationsResponse> callback_in) {
        GetMeditationsAction action = new GetMeditationsAction(context, ids);
        ActionTask.execute(action, GetMeditationsResponse.class, new ResultCallback<GetMeditationsResponse>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GetMeditationsResponse data) {
                if(ResponseBean.isSuccess(data)){
                    for (Meditation meditation : data.getMeditations()){
                        meditations.put(meditation.getId(), meditation);
                    }
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Merges the returned praise records into praiseComments by id.
     */
    public void queryPraiseProgramComment(Context context, Collection<Long> ids, final ResultCallback<PraiseProgramCommentsResponseBean> callback_in) {
        GetPraiseProgramCommentByIdsRequest action = new GetPraiseProgramCommentByIdsRequest(context, ids);
        ActionTask.execute(action, PraiseProgramCommentsResponseBean.class, new ResultCallback<PraiseProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, PraiseProgramCommentsResponseBean data) {
                if (ResponseBean.isSuccess(data)) {
                    if (data.getPraises() != null) {
                        for (PraiseProgramCommentBean cc : data.getPraises()) {
                            praiseComments.put(cc.getId(), cc);
                        }
                    }
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * On success stores and saves the categories, then runs queryPrograms; the caller's callback
     * gets the category response only after that finishes, whatever its outcome.
     */
    public void queryProgramCategory(Context context, final ResultCallback<ProgramsCategoryResponseBean> callback_in) {
        ProgramCatRequest action = new ProgramCatRequest(context);
        ActionTask.execute(action, ProgramsCategoryResponseBean.class, new ResultCallback<ProgramsCategoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramsCategoryResponseBean data) {
                if(ResponseBean.isSuccess(data)){
                    programsCategory = data;
                    storeProgramCats(context);
                    queryPrograms(context, new ResultCallback<ProgramResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse response_in, ProgramResponseBean data_in) {
                            NotificationCenter.getInstance().notify("NOTIFICATION_PROGRAM_CAT_UPDATE", null);
                            if (callback_in != null) {
                                callback_in.actionFinished(request, response, data);
                            }
                        }
                    });
                }else{
                    if (callback_in != null) {
                        callback_in.actionFinished(request, response, data);
                    }
                }
            }
        });
    }

    /**
     * The history response is handled by HistoryCallback with this manager, the context and the
     * caller's callback.
     */
    public void queryProgramHistory(Context context, final ResultCallback<ProgramHistoryResponseBean> callback_in) {
        ProgramHistoryRequest action = new ProgramHistoryRequest(context);
        ActionTask.execute(action, ProgramHistoryResponseBean.class, new HistoryCallback(this, context, callback_in));
    }

    /**
     * Answers from the cache when a statistic exists and was fetched less than five minutes ago,
     * 1000*60*5 = 300,000 ms. Otherwise fetches, raises the comment count to the cached comment
     * count if larger, stores and saves it.
     */
    public void queryProgramState(Context context, final int programId, final ResultCallback<ProgramStatResponseBean> callback_in) {
        ProgramStatBean programStat = programStats.get(programId);
        Long lastTime = programStatFetchTimes.get(programId);
        if(programStat == null || lastTime == null || System.currentTimeMillis() - lastTime >= 1000*60*5){
            GetProgramStat action = new GetProgramStat(context, programId);
            ActionTask.execute(action, ProgramStatResponseBean.class, new ResultCallback<ProgramStatResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean data) {
                    if (response.isSuccess() && data != null && data.isSuccess()) {
                        programStatFetchTimes.put(programId, System.currentTimeMillis());
                        try {
                            List<ProgramCommentBean> ids = getCachedProgramComments(programId);
                            if (ids != null) {
                                if (ids.size() > data.getProgramStat().getCommentCount()) {
                                    data.getProgramStat().setCommentCount(ids.size());
                                }
                            }
                        } catch (Exception e) {

                        }
                        programStats.put(programId, data.getProgramStat());
                        storeProgramStats(context);
                    }
                    if (callback_in != null) {
                        callback_in.actionFinished(request, response, data);
                    }
                }
            });
        } else {
            // Cached answers carry status "1" and a CachedAction, the marker used by other cached
            // paths in this class.
            if (callback_in != null) {
                final ProgramStatResponseBean response = new ProgramStatResponseBean();
                response.setStatus("1");
                response.setProgramStat(programStat);
                callback_in.actionFinished(null, new CachedAction(), response);
            }
        }
    }

    /**
     * Merges the returned statistics by program id and saves the map only when a stats list came
     * back.
     */
    public void queryProgramStates(Context context, Collection<Integer> ids, final ResultCallback<ProgramStatsResponseBean> callback_in) {
        GetProgramStats action = new GetProgramStats(context, ids);
        ActionTask.execute(action, ProgramStatsResponseBean.class, new ResultCallback<ProgramStatsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatsResponseBean data) {
                if (ResponseBean.isSuccess(data)) {
                    if (data.getStats() != null) {
                        for (ProgramStatBean b : data.getStats()) {
                            programStats.put(b.getProgramId(), b);
                        }
                        storeProgramStats(context);
                    }
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Serves the catalogue from cache when the stored version equals a non-blank server version
     * and the cache is not empty. Otherwise fetches every program, works out which are new,
     * replaces and saves the cache, saves the version, rebuilds the video index, repairs plans and
     * posts NOTIFICATION_PROGRAM_UPDATE.
     */
    public void queryPrograms(Context context, final ResultCallback<ProgramResponseBean> callback_in) {
        String oldVersion = SimpleCache.getInstance().getString("KEYSC_S_PROGRAM_VERSION");
        String newProgramVersion = SystemConfigManager.getInstance().getProgramVersion();
        if (newProgramVersion != null && newProgramVersion.trim().length() > 0
                && newProgramVersion.equals(oldVersion) && programCache.size() > 0) {
            if (callback_in != null) {
                ProgramResponseBean response = new ProgramResponseBean();
                response.setStatus("1");
                response.setPrograms(getAllProgramsVisible());
                callback_in.actionFinished(null, new CachedAction(), response);
            }
        } else {
            GetProgramsRequest action = new GetProgramsRequest(context, true);
            ActionTask.execute(action, ProgramResponseBean.class, new ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean data) {
                    if (response.isSuccess() && data != null && data.isSuccess()) {
                        // New ids are computed against the previous set before the cache is
                        // replaced, since setLastSetPrograms below overwrites it.
                        List<ProgramBean> lastPrograms = programCache.getLastSetPrograms();
                        // With fewer than six previous programs nothing is marked new and the
                        // newest list is emptied, so a first or small load shows no badge.
                        if (lastPrograms.size() >= 6) {
                            Set<Integer> set = getNewProgramIds(lastPrograms, data.getPrograms());
                            if (set != null && set.size() > 0) {
                                newestPrograms.update(set);
                                newestUpdated = true;
                            }
                        } else {
                            newestPrograms.clear();
                        }
                        storeNewestProgram(context);
                        programCache.set(data.getPrograms());
                        programCache.setLastSetPrograms(data.getPrograms());
                        storePrograms(context);
                        SimpleCache.getInstance().putString("KEYSC_S_PROGRAM_VERSION", newProgramVersion);
                        SimpleCache.getInstance().save();
                        buildVideoProgramIndex();

                        try {
                            if (fixTrainPlans(data.getPrograms())) {
                                storePlan(context);
                            }
                        } catch (Exception e) {

                        }
                        NotificationCenter.getInstance().notify("NOTIFICATION_PROGRAM_UPDATE", null);
                    }
                    if (callback_in != null) {
                        callback_in.actionFinished(request, response, data);
                    }
                }
            });
        }
    }

    /**
     * Replaces the program's distinct recent history with the returned list.
     */
    public void queryRecentDistinctUserProgramHistory(Context context, final int programId, final ResultCallback<UserProgramHistoryResponseBean> callback_in) {
        ListRecentProgramHistoryAction action = new ListRecentProgramHistoryAction(context, programId);
        ActionTask.execute(action, UserProgramHistoryResponseBean.class, new ResultCallback<UserProgramHistoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserProgramHistoryResponseBean data) {
                if (data != null && data.isSuccess()) {
                    distinctUserProgramHistories.put(programId, data.getHistories());
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Stores a fresh list for the union on success; the month notification is shared with
     * queryFollowsMonthTrain.
     */
    public void queryUnionFollowMonthTrain(Context context, final int unionId, final ResultCallback<FollowTrainingRankResponseBean> callback_in){
        UnionMonthTrainingTotalAction action = new UnionMonthTrainingTotalAction(context, unionId);
        ActionTask.execute(action, FollowTrainingRankResponseBean.class, new ResultCallback<FollowTrainingRankResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FollowTrainingRankResponseBean data) {
                if(ResponseBean.isSuccess(data)){
                    synchronized (ProgramManager.this) {
                        List<FollowTrainingBean> unionTrains = new ArrayList<FollowTrainingBean>();
                        if (data.getFollowTrains() != null) {
                            unionTrains.addAll(data.getFollowTrains());
                        }
                        monthUnionTrains.put(unionId, unionTrains);
                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_RANK_MONTH_UPDATE", null);
                }
                if(callback_in != null){
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Week counterpart of queryUnionFollowMonthTrain.
     */
    public void queryUnionFollowWeekTrain(Context context, final int unionId, final ResultCallback<FollowTrainingRankResponseBean> callback_in){
        UnionWeekTrainingTotalAction action = new UnionWeekTrainingTotalAction(context, unionId);
        ActionTask.execute(action, FollowTrainingRankResponseBean.class, new ResultCallback<FollowTrainingRankResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FollowTrainingRankResponseBean data) {
                if(ResponseBean.isSuccess(data)){
                    synchronized (ProgramManager.this) {
                        List<FollowTrainingBean> unionTrains = new ArrayList<FollowTrainingBean>();
                        if (data.getFollowTrains() != null) {
                            unionTrains.addAll(data.getFollowTrains());
                        }
                        weekUnionTrains.put(unionId, unionTrains);
                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_RANK_WEAK_UPDATE", null);
                }
                if(callback_in != null){
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * On success empties the list, then replaces it with the server's list when one is given;
     * without one the list stays empty and unsaved.
     */
    public void queryUserFavVideos(Context context, final ResultCallback<ListFavVideoResponseBean> callback_in){
        ListFavVideoRequest request = new ListFavVideoRequest(context);
        ActionTask.execute(request, ListFavVideoResponseBean.class, new ResultCallback<ListFavVideoResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ListFavVideoResponseBean data) {
                if(ResponseBean.isSuccess(data)){
                    userFavVideos.clear();
                    if(data.getFavs() != null){
                        userFavVideos = data.getFavs();
                        storeUserFavsVideo(context);
                    }
                }
                if(callback_in != null){
                    callback_in.actionFinished(request,response,data);
                }
            }
        });
    }

    /**
     * On success takes the program subjects of the first recommendation, stores them, then runs
     * queryPrograms before calling back with the recommendation response.
     */
    public void queryYogaRecommendProgram(Context context, final ResultCallback<ListTrainingRecommendsResponseBean> callback) {
        ListTrainingRecommendsRequest request = new ListTrainingRecommendsRequest(context);
        ActionTask.execute(request, ListTrainingRecommendsResponseBean.class,
                new ResultCallback<ListTrainingRecommendsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ListTrainingRecommendsResponseBean data) {
                        if (ResponseBean.isSuccess(data)) {
                            RecommendProgramBean recommendProgramBean = data.getRecommends().get(0);
                            yogaCategories = JsonUtil.fromJsonStringToList(recommendProgramBean.getProgramSubjects(), RecommendProgramSubjectBean.class);
                            storeYogaProgramCats(context);
                            queryPrograms(context, new ResultCallback<ProgramResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest action, ActionResponse response_in, ProgramResponseBean data_in) {
                                    NotificationCenter.getInstance().notify("NOTIFICATION_PROGRAM_CAT_UPDATE", null);
                                    if (callback != null) {
                                        callback.actionFinished(request, response, data);
                                    }
                                }
                            });
                        } else {
                            if (callback != null) {
                                callback.actionFinished(request, response, data);
                            }
                        }
                    }
                });
    }

    /**
     * Merges the server's daily statistics by daily id, saves them, and posts a plan update
     * because arrangePlan uses these counts. Requires a logged-in user.
     */
    public void recoverUserProgramStats(Context context, final ResultCallback<UserProgramHistoryStatsResponseBean> callback_in) {
        UserProgramStatsRequest action = new UserProgramStatsRequest(context, ContextManager.getInstance().getCurrentUser().getId());
        ActionTask.execute(action, UserProgramHistoryStatsResponseBean.class, new ResultCallback<UserProgramHistoryStatsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserProgramHistoryStatsResponseBean data) {
                if (data != null && data.isSuccess() && data.getStats() != null) {
                    for (UserProgramDailyHistoryStatBean ustat : data.getStats()) {
                        dailyStats.put(ustat.getProgramDailyId(), ustat);
                    }
                    storeUserProgramStats(context);
                    NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Merges the server's video statistics by video id and saves them.
     */
    public void recoverUserVideoStats(Context context, final ResultCallback<UserVideoHistoryStatResponseBean> callback_in) {
        UserVideoStatsRequest action = new UserVideoStatsRequest(context, ContextManager.getInstance().getCurrentUser().getId());
        ActionTask.execute(action, UserVideoHistoryStatResponseBean.class, new ResultCallback<UserVideoHistoryStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserVideoHistoryStatResponseBean data) {
                if (data != null && data.isSuccess() && data.getStats() != null) {
                    for (UserVideoHistoryStatBean ustat : data.getStats()) {
                        videoStats.put(ustat.getVideoId(), ustat);
                    }
                    storeUserVideoStats(context);
                    NotificationCenter.getInstance().notify("NOTIFICATION_USER_VIDEO_STATE_UPDATE", null);
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Replaces the program's history with the newest page; nothing is stored when programId is
     * null.
     */
    public void refreshProgramUserHistories(Context context, final Integer programId, int pageSize, Long maxId, final ResultCallback<UserProgramHistoryResponseBean> callback_in) {
        RefreshUserProgramHistoryAction action = new RefreshUserProgramHistoryAction(context, programId, null, maxId, pageSize);
        ActionTask.execute(action, UserProgramHistoryResponseBean.class, new ResultCallback<UserProgramHistoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserProgramHistoryResponseBean data) {
                if (data != null && data.isSuccess()) {
                    if (programId != null) {
                        userProgramHistories.put(programId, data.getHistories());
                    }
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Removing a new id also clears the badge flag; the save runs in the background only if
     * something was removed.
     */
    public void removeNewestPrograms(final Context context, int programId) {
        if (newestPrograms.removeNew(programId)) {
            newestUpdated = false;
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    storeNewestProgram(context);
                }
            });
        }
    }

    /**
     * On success with a non-negative id, inserts the new favourite at the head of the list, saves
     * it and notifies.
     */
    public void requestAddUserFavVideo(Context context, final int videoId, final int programId, final int dailyId, final ResultCallback<IdResponseBean> callback_in) {
        AddFavVideoRequest action = new AddFavVideoRequest(context, programId, dailyId, videoId);
        ResultCallback<IdResponseBean> callback = new ResultCallback<IdResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean data) {
                if (ResponseBean.isSuccess(data)) {
                    if(data.getId() >= 0){
                        UserFavVideo favVideo = new UserFavVideo((int)data.getId(), dailyId, videoId, programId);
                        userFavVideos.add(0, favVideo);
                        storeUserFavsVideo(context);
                        NotificationCenter.getInstance().notify("NOTIFICATION_USER_FAV_VIDEOS_UPDATE", null);
                    }
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        };
        ActionTask.execute(action, IdResponseBean.class, callback);
    }
    /**
     * On success marks each program joined locally, then refreshes the history; the callback gets
     * the join response after the refresh, whatever its result.
     */
    public void requestBatchJoinPrograms(Context context, final List<Integer> programIds, final ResultCallback<ResponseBean> callback_in) {
        BatchProgramPlanJoinRequest request = new BatchProgramPlanJoinRequest(context, programIds);
        ActionTask.execute(request, ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                if (data != null && data.isSuccess()) {
                    for (Integer id : programIds) {
                        joinProgramLocal(id);
                    }
                    queryProgramHistory(context, new ResultCallback<ProgramHistoryResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action_in, ActionResponse response_in,
                                                   ProgramHistoryResponseBean data_in) {
                            if (callback_in != null) {
                                callback_in.actionFinished(request, response, data);
                            }
                        }
                    });
                } else {
                    if (callback_in != null) {
                        callback_in.actionFinished(request, response, data);
                    }
                }
            }
        });
    }

    /**
     * On success removes the praise, lowers the cached praise count clamped at zero, and saves.
     */
    public void requestCancelPraiseProgram(Context context, final int programId, final ResultCallback<ResponseBean> callback_in) {
        CancelPraiseProgramRequest action = new CancelPraiseProgramRequest(context, programId);
        ActionTask.execute(action, ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                if (response.isSuccess() && data != null && data.isSuccess()) {
                    praisedProgramIds.remove(programId);
                    ProgramStatBean stat = programStats.get(programId);
                    if(stat != null){
                        stat.setPraiseCount(Math.max(stat.getPraiseCount() - 1, 0));
                    }
                    storePraise(context);
                    NotificationCenter.getInstance().notify("NOTIFICATION_PRIASE_UPDATE", null);
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });

    }

    public void requestDakaToken(Context context, int programId, int programDailyId, final ResultCallback<DakaTokenResponseBean> callback_in) {
        GetDakaTokenRequest action = new GetDakaTokenRequest(context, programId, programDailyId);
        ActionTask.execute(action, DakaTokenResponseBean.class,
                new ResultCallback<DakaTokenResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, DakaTokenResponseBean data) {
                        if (callback_in != null) {
                            callback_in.actionFinished(request, response, data);
                        }
                    }
                });
    }

    /**
     * On success lowers the cached comment count, clamped at zero, and drops the id from the
     * program's comment list.
     */
    public void requestDeleteComment(Context context, final int programId, final long commentId, final ResultCallback<ResponseBean> callback_in) {
        DelProgramComment action = new DelProgramComment(context, programId, commentId);
        ResultCallback<ResponseBean> resultCallback = new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                if (ResponseBean.isSuccess(data)) {
                    try {
                        ProgramStatBean cp = getCachedProgramState(programId);
                        if (cp != null) {
                            cp.setCommentCount(Math.max(0, cp.getCommentCount() - 1));
                        }
                        List<Long> commentIds = programCommentIds.get(programId);
                        if (commentIds != null) {
                            // commentId is a primitive long, so remove(Object) is chosen and the
                            // id is removed by value, not by index.
                            commentIds.remove(commentId);
                        }
                    } catch (Exception e) {

                    }

                    NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_UPDATE", null);
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        };
        ActionTask.execute(action, ResponseBean.class, resultCallback);
    }

    /**
     * The local join is saved before the history refresh, so it survives even if the refresh
     * fails; the callback waits for the refresh.
     */
    public void requestJoinProgram(Context context, final int programId, final ResultCallback<ResponseBean> callback_in) {
        ProgramPlanJoinRequest action = new ProgramPlanJoinRequest(
                context, programId);
        ActionTask.execute(action, ResponseBean.class, new ResultCallback<ResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                if (ResponseBean.isSuccess(data)) {
                    joinProgramLocal(programId);
                    storeProgramHistory(context);
                    queryProgramHistory(context, new ResultCallback<ProgramHistoryResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse response_in, ProgramHistoryResponseBean data_in) {
                            if (callback_in != null) {
                                callback_in.actionFinished(request, response, data);
                            }
                        }
                    });
                } else {
                    if (callback_in != null) {
                        callback_in.actionFinished(request, response, data);
                    }
                }
            }
        });
    }

    /**
     * Appends the next page of comments after moreId. Comments that reply to a comment not yet
     * cached trigger one extra fetch of those targets before the callback.
     */
    public void requestLoadMoreComments(Context context, final int programId, long moreId, int pageSize, final ResultCallback<ProgramCommentsResponseBean> callback_in) {
        LoadMoreProgramComments action = new LoadMoreProgramComments(context, programId, moreId, pageSize);
        ActionTask.execute(action, ProgramCommentsResponseBean.class, new ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final ProgramCommentsResponseBean data) {
                if (response.isSuccess() && data != null && data.isSuccess()) {
                    List<Long> commentIds = new ArrayList<Long>();
                    for (ProgramCommentBean cc : data.getComments()) {
                        commentIds.add(cc.getId());
                        commentCache.put(cc.getId(), cc);
                    }
                    List<Long> ids = programCommentIds.get(programId);
                    if (ids == null) {
                        ids = new ArrayList<Long>();
                        programCommentIds.put(programId, ids);
                    }

                    synchronized (ids) {
                        ids.addAll(commentIds);
                    }

                    List<Long> missingIds = new ArrayList<Long>();
                    for (ProgramCommentBean cc : data.getComments()) {
                        if (cc.getToCommentId() != null && commentCache.get(cc.getToCommentId()) == null) {
                            missingIds.add(cc.getToCommentId());
                        }
                    }

                    if (missingIds.size() > 0) {
                        queryCommentsByIds(context, missingIds, new ResultCallback<ProgramCommentsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request_in, ActionResponse response_in, ProgramCommentsResponseBean data_in) {
                                if (callback_in != null) {
                                    // The callback still receives the page, with its status
                                    // replaced by the follow-up fetch's status, or "0" when that
                                    // returned nothing.
                                    data.setStatus(data_in != null ? data_in.getStatus() : "0");
                                    callback_in.actionFinished(request_in, response_in, data);
                                }
                            }
                        });
                    } else {
                        if (callback_in != null) {
                            callback_in.actionFinished(request, response, data);
                        }
                    }

                } else {
                    if (callback_in != null) {
                        callback_in.actionFinished(request, response, data);
                    }
                }
            }
        });
    }

    /**
     * On success records the praise, increments the cached praise count and saves.
     */
    public void requestPraiseProgram(Context context, final int programId, final ResultCallback<ResponseBean> callback_in) {
        PraiseProgramRequest action = new PraiseProgramRequest(context, programId);
        ActionTask.execute(action, ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                if (response.isSuccess() && data != null && data.isSuccess()) {
                    praisedProgramIds.add(programId);
                    ProgramStatBean stat = programStats.get(programId);
                    if(stat != null){
                        stat.setPraiseCount(stat.getPraiseCount() + 1);
                    }
                    storePraise(context);
                    NotificationCenter.getInstance().notify("NOTIFICATION_PRIASE_UPDATE", null);
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });

    }

    /**
     * On success removes the program from the local history, saves it and posts
     * NOTIFICATION_QUITE_PROTRAM.
     */
    public void requestQuitProgram(Context context, final int programId, final ResultCallback<ResponseBean> callback_in) {
        ProgramPlanExitRequest action = new ProgramPlanExitRequest(context, programId);
        ActionTask.execute(action, ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                if (ResponseBean.isSuccess(data)) {
                    quitProgramLocal(programId);
                    storeProgramHistory(context);
                    NotificationCenter.getInstance().notify("NOTIFICATION_QUITE_PROTRAM", null);
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Sends a ranking snapshot stamped now with the current user, both ranking lists and the
     * chosen union.
     */
    public void requestRankShareData(Context context, final UnionBean union, List<FollowTrainingBean> week, List<FollowTrainingBean> month, final ResultCallback<StringIdResponseBean> callback){
        RankDataBean rankDataBean = new RankDataBean();
        rankDataBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        rankDataBean.setSnapshotDate(new Date());
        rankDataBean.setWeekFollowTrains(week);
        rankDataBean.setMonthFollowTrains(month);
        rankDataBean.setSelectUnion(union);
        SetRankSnapshotAction action = new SetRankSnapshotAction(context, rankDataBean);
        ActionTask.execute(action, StringIdResponseBean.class, new ResultCallback<StringIdResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, StringIdResponseBean data) {
                if(callback != null){
                    callback.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Restores plans from the server's snapshots and records in SimpleCache that recovery ran.
     * Each snapshot is applied through recoverTrainPlan; if any changed a plan, all plans are
     * rescheduled with a notification and saved.
     */
    public void requestRecoverProgramPlans(Context context, final ResultCallback<ResponseBean> callback_in) {
        RecoverProgramAction action = new RecoverProgramAction(context);
        ActionTask.execute(action, ProgramSnapshotResponseBean.class, new ResultCallback<ProgramSnapshotResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramSnapshotResponseBean data) {
                // Status "2" is accepted as well as success.
                if (response.isSuccess()
                        && data != null
                        && (data.isSuccess() || "2".equals(data
                        .getStatus()))) {
                    SimpleCache.getInstance().putBoolean("KEYSC_B_HAS_RECOVER_PROGRAM_PLANS", true);
                    SimpleCache.getInstance().save();

                    List<ProgramSnapshot> cs = JsonUtil.fromJsonStringToList(data.getProgram(),
                            ProgramSnapshot.class);
                    if (cs != null) {

                        // In debug mode local plans are dropped first, so the snapshots rebuild
                        // them from scratch.
                        if (AppManager.getInstance().isDebugMode()) {
                            trainPlans.clear();
                        }

                        boolean modified = false;
                        // A snapshot that throws is skipped so the rest still apply.
                        for (ProgramSnapshot snapshot : cs) {
                            try {
                                modified |= ProgramManager.this.recoverTrainPlan(snapshot);
                            } catch (Exception e) {

                            }
                        }
                        if (modified) {
                            ProgramManager.getInstance().arrangeAllPlans(true);
                            ProgramManager.getInstance().storePlan(context);
                        }
                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
                    NotificationCenter.getInstance().notify("NOTIFICATION_TRAIN_RECOVERY", null);
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Replaces the program's comment list with the first page and caches the comments; missing
     * reply targets are fetched as in requestLoadMoreComments.
     */
    public void requestRefreshComments(Context context, final int programId, int pageSize, final ResultCallback<ProgramCommentsResponseBean> callback_in) {
        RefreshProgramComments action = new RefreshProgramComments(context, programId, pageSize);
        ActionTask.execute(action, ProgramCommentsResponseBean.class, new ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final ProgramCommentsResponseBean data) {
                if (response.isSuccess() && data != null && data.isSuccess()) {
                    if (data.getComments() != null) {
                        List<Long> commentIds = new ArrayList<Long>();
                        for (ProgramCommentBean cc : data.getComments()) {
                            commentIds.add(cc.getId());
                            commentCache.put(cc.getId(), cc);
                        }
                        programCommentIds.put(programId, commentIds);

                        List<Long> missingIds = new ArrayList<Long>();
                        for (ProgramCommentBean cc : data.getComments()) {
                            if (cc.getToCommentId() != null && commentCache.get(cc.getToCommentId()) == null) {
                                missingIds.add(cc.getToCommentId());
                            }
                        }
                        if (missingIds.size() > 0) {
                            queryCommentsByIds(context, missingIds, new ResultCallback<ProgramCommentsResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request_in, ActionResponse response_in, ProgramCommentsResponseBean data_in) {
                                    if (callback_in != null) {
                                        data.setStatus(data_in != null ? data_in.getStatus() : "0");
                                        callback_in.actionFinished(request_in, response_in, data);
                                    }
                                }
                            });
                        } else {
                            if (callback_in != null) {
                                callback_in.actionFinished(request, response, data);
                            }
                        }
                    } else {
                        if (callback_in != null) {
                            callback_in.actionFinished(request, response, data);
                        }
                    }
                } else {
                    if (callback_in != null) {
                        callback_in.actionFinished(request, response, data);
                    }
                }
            }
        });
    }

    /**
     * On success removes the favourite for the video id and notifies even when no local entry was
     * found.
     */
    public void requestRemoveUserFavVideo(Context context, final int favVideoId, final int videoId, final ResultCallback<ResponseBean> callback_in){
        RemoveFavVideoRequest request = new RemoveFavVideoRequest(context, favVideoId);
        ActionTask.execute(request, ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                if(ResponseBean.isSuccess(data)){
                    UserFavVideo favVideo = getFavVideoByVideoId(videoId);
                    if(favVideo != null){
                        userFavVideos.remove(favVideo);
                        storeUserFavsVideo(context);
                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_USER_FAV_VIDEOS_UPDATE", null);
                }
                if(callback_in != null){
                    callback_in.actionFinished(request,response,data);
                }
            }
        });
    }

    /**
     * On success marks the praise record as thanked with the value 1.
     */
    public void requestThankPraiseProgramComment(Context context, final PraiseProgramCommentBean praiseCommentBean,
                                                 final ResultCallback<ResponseBean> callback)
    {
        ThankPraiseProgramCommentRequest action = new ThankPraiseProgramCommentRequest(context,
                praiseCommentBean.getId(), praiseCommentBean.getCommentId(), praiseCommentBean.getUserId());
        ActionTask.execute(action, ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                if (response.isSuccess() && data != null && data.isSuccess()) {
                    praiseCommentBean.setThank(1);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, data);
                }
            }
        });
    }

    /**
     * Clears finish times of plan items only; free items and their counts are untouched.
     */
    public void resetTrainPlan(TrainPlan plan) {
        if (plan != null && plan.getPlanItems() != null) {
            for (TrainPlan.PlanItem item : plan.getPlanItems()) {
                item.setFinishTime(null);
            }
        }
    }

    public List<ProgramBean> searchPrograms(String keyword, boolean shouldInitCaches) {
        return programCache.search(keyword, shouldInitCaches);
    }

    /**
     * Runs on a background queue because the photo upload blocks. If the upload fails the callback
     * gets null data and a PlainAction. On success the comment count is incremented and a local
     * copy of the comment is put at the head of the list.
     */
    public void sendCommentProgram(final Context context, final int programId, final CommentBean comment, final ResultCallback<ResponseBean> callback_in) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                if (PhotoUtil.uploadPhotos(context, comment.getImage())) {
                    CommentProgram action = new CommentProgram(context, programId,
                            comment.getToUserId(), comment.getToCommentId(),
                            comment.getComment(), comment.getImage(), comment.getImageDesc(), comment.getExtra());
                    ResultCallback<IdResponseBean> callback = new ResultCallback<IdResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean data) {
                            if (response.isSuccess() && data != null
                                    && data.isSuccess()) {
                                ProgramStatBean cp = getCachedProgramState(programId);
                                if (cp != null) {
                                    cp.setCommentCount(cp.getCommentCount()+1);
                                }
                                try {
                                    // An id of 0 skips the local copy; the count was already
                                    // incremented.
                                    if(data.getId() != 0) {
                                        ProgramCommentBean pcb = JsonUtil.copyBean(comment, ProgramCommentBean.class);
                                        pcb.setUserId(ContextManager.getInstance().getCurrentUser().getId());
                                        pcb.setCreateTime(System.currentTimeMillis());
                                        pcb.setProgramId(programId);
                                        pcb.setId(data.getId());
                                        commentCache.put(data.getId(), pcb);
                                        List<Long> ids = programCommentIds.get(programId);
                                        if (ids == null) {
                                            ids = new ArrayList<Long>();
                                            programCommentIds.put(programId, ids);
                                        }
                                        // Inserted at index 0 so the new comment shows first.
                                        ids.add(0, data.getId());
                                    }
                                }catch(Exception e) {

                                }

                                NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_UPDATE", null);
                            }
                            if (callback_in != null) {
                                callback_in.actionFinished(request, response, data);
                            }
                        }
                    };
                    ActionTask.execute(action, IdResponseBean.class, callback);
                } else {
                    if (callback_in != null) {
                        callback_in.actionFinished(null, new PlainAction(), null);
                    }
                }
            }
        });
    }

    /**
     * Bumps the plan's local play count only the first time a plan is started in this process and
     * saves the set of started plan ids; the start request is sent each time with an empty
     * callback. The plan must be in meditationPlans.
     */
    public void startMeditation(Context context, Integer planId, Integer id) {
        if(!playedMeditationPlanIds.contains(planId)){
            playedMeditationPlanIds.add(planId);
            MeditationPlan plan = getMeditationPlanById(planId);
            getMeditationPlanById(planId).setPlayCount(plan.getPlayCount() + 1);
            FileUtil.save(context, "KEY_FILE_PLAYED_MEDITATION_PLAN_IDS", playedMeditationPlanIds);
        }
        StartMeditationRequest action = new StartMeditationRequest(context, planId, id);
        ActionTask.execute(action, new ActionTask.ActionCallback() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response) {
            }
        });
    }

    /**
     * Fire-and-forget start request; the history records the started daily id.
     */
    public void startProgramDaily(Context context, int programId, int dailyId, Integer planId, Integer planItemId) {
        StartProgramDailyRequest action = new StartProgramDailyRequest(context, programId, dailyId, planId, planItemId);
        ActionTask.execute(action, null);
        updateProgramHistory(programId, dailyId);
    }

    public void startSingleVideo(Context context, int videoId, Integer planId, Integer planItemId) {
        StartSingleVideoTrainingRequest action = new StartSingleVideoTrainingRequest(context, videoId, planId, planItemId);
        ActionTask.execute(action, null);
    }

    /**
     * The plan is saved in the background, the history and catalogue synchronously.
     */
    public void store(Context context) {
        storePlan(context);
        storeHistory(context);
        storePrograms(context);
    }

    public void storeHistory(Context context) {
        FileUtil.save(context, "KEY_FILE_TRAIN_HISTORIES", trainHistories);
    }

    public void storeNewestProgram(Context context) {
        FileUtil.save(context, "KEY_FILE_NEWEST_PROGRAMS", this.newestPrograms);
    }

    /**
     * The key is computed inside the background task, so it uses the user logged in when the task
     * runs. Both stores receive the same plans, matching the two-step load in initImpl.
     */
    public void storePlan(final Context context) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                Collection<TrainPlan> plans = trainPlans.values();
                FileUtil2.save(context, getTrainPlanKey(), plans);
                FileUtil.save(context, getTrainPlanKey(), plans);
            }
        });
    }

    public void storePraise(Context context) {
        FileUtil.save(context, "KEY_FILE_PRAISE_PROGRAM", praisedProgramIds);
    }

    public void storePrograms(Context context) {
        FileUtil.save(context, "KEY_FILE_PROGRAM_LIST2", programCache);
    }

    public void storeUserFavsVideo(Context context){
        FileUtil.save(context, "KEY_USER_FAV_VIDEOS", userFavVideos);
    }

    /**
     * Updates the history in memory at once and saves it on the default background queue.
     */
    public void updateProgramHistory(int programId, int dailyId) {
        programHistoryCache.update(programId, dailyId);
        BackgroundExecutor.runOnDefaultQueue(new Runnable() {
            @Override
            public void run() {
                storeProgramHistory(AppManager.getInstance().getAppContext());
            }
        });
    }

    /**
     * Online and pre-online programs, regardless of whether pre-online programs are visible.
     */
    public List<ProgramBean> getAllPrograms(){
        return programCache.getAllPrograms(ProgramBean.STATUS_ONLINE, ProgramBean.STATUS_PRE_ONLINE);
    }

    public ProgramHistoryBean getProgramHistory(int programId){
        return programHistoryCache.get(programId);
    }

    /**
     * Merges the given programs into the cache rather than replacing it, and repairs their plans;
     * the video index and version are not touched.
     */
    public void queryPrograms(Context context, Collection<Integer> ids, final ResultCallback<ProgramResponseBean> callback_in) {
        GetProgramByIdsRequest action = new GetProgramByIdsRequest(context, ids);
        ActionTask.execute(action, ProgramResponseBean.class, new ResultCallback<ProgramResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean data) {
                if (data != null && data.isSuccess()) {
                    programCache.put(data.getPrograms());
                    try {
                        if (fixTrainPlans(data.getPrograms())) {
                            storePlan(context);
                        }
                    } catch (Exception e) {

                    }
                }
                if (callback_in != null) {
                    callback_in.actionFinished(request, response, data);
                }
            }
        });
    }

}
