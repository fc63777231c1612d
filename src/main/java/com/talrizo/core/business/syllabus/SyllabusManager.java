/*
 * Keeps the user's training-plan state and turns it into a day-by-day SyllabusPlan view. initImpl
 * restores templates, the current user plan, body measurements, finished-item histories and
 * template id sets from files, and rebuilds currentSyllabus. The query and request methods run
 * ActionTask network calls, update these shared fields in their callbacks, and usually call store
 * to persist them. build is the core step: it merges a template's items with a user plan into
 * ordered days, applies off periods, fills rest days and collects download URLs. The Jftv variants
 * keep separate per-template user plans and histories, which they save directly rather than
 * through store.
 */
package com.talrizo.core.business.syllabus;

import android.content.Context;

import com.talrizo.core.api.CachedAction;
import com.talrizo.core.api.PlainAction;
import com.talrizo.core.action.service.training.AddUserTrainingPlan;
import com.talrizo.core.action.service.training.CanShiftToTemplate;
import com.talrizo.core.action.service.training.ForceDeleteUserTrainingPlan;
import com.talrizo.core.action.service.training.GetPlanReport;
import com.talrizo.core.action.service.training.LoadTrainingPlanTemplates;
import com.talrizo.core.action.service.training.LoadTrainingPlanTemplatesWithoutItems;
import com.talrizo.core.action.service.training.LoadTrainingPlanTemplatesWithoutItems4Jftv;
import com.talrizo.core.action.service.training.LoadUserTrainingPlan;
import com.talrizo.core.action.service.training.MarkFinish4Tp;
import com.talrizo.core.action.service.training.NeedSubmitCampDetail;
import com.talrizo.core.action.service.training.SetPlanReport;
import com.talrizo.core.action.service.training.ShiftToTemplate;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.ProtocolUtil;
import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.Ref;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.IntResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StPurchaseResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.bean.syllabus.OffDate;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplateItem;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplateSubitem;
import com.talrizo.core.bean.syllabus.UserTrainingPlanBean;
import com.talrizo.core.bean.syllabus.UserTrainingPlanItemBean;
import com.talrizo.core.bean.syllabus.UserTrainingPlanReport;
import com.talrizo.core.bean.syllabus.response.TrainingPlanTemplatesResponseBean;
import com.talrizo.core.bean.syllabus.response.UserTrainingPlanReportResponseBean;
import com.talrizo.core.bean.syllabus.response.UserTrainingPlanResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.Matcher2;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.PinyinUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SyllabusManager extends InitOnceBusiness {
    /**
     * One shared instance, created when the class loads; every caller goes through getInstance.
     */
    private static final SyllabusManager instance = new SyllabusManager();
    public static SyllabusManager getInstance() {
        return instance;
    }

    /**
     * Returns a two-element array: index 0 is a summed size from cached videos and movements,
     * index 1 a summed duration scaled to milliseconds. Only task items are read, not intros,
     * infos or tips. Each distinct link URL is counted once, so a video repeated on several days
     * adds its size only one time. Videos or movements missing from their managers' caches add
     * nothing.
     */
    public final static long[] getPlanInfos(SyllabusPlan plan) {
        long[] infos = new long[] {0, 0};
        Set<String> urlSet = new HashSet<String>();
        for (SyllabusPlanDay day : plan.getPlans()) {
            for(SyllabusItem item : day.getTasks()) {
                String url = item.getLinkUrl();
                if(urlSet.contains(url)) continue;
                urlSet.add(url);
                if(ProtocolUtil.isProtocolMatch(url, "/video")) {
                    int videoId = ProtocolUtil.getVideoId(url);
                    VideoBean videoBean = VideoManager.getInstance().getCachedVideo(videoId);
                    if(videoBean!=null) {
                        // fileSize is multiplied by 1024*1024, so a fileSize of 2 adds 2097152.
                        // The double is added to a long slot, and += truncates any fraction.
                        double size = videoBean.getFileSize() * 1024d * 1024d;
                        infos[0] += size;
                        int time = videoBean.getTime();
                        infos[1] += time * 1000;
                    }
                } else if(ProtocolUtil.isProtocolMatch(url, "/stTraining")) {
                    // A structured training adds the size and cost time of each of its movements
                    // that is cached; getCostTime is scaled by 1000 like the video time.
                    long stId = ProtocolUtil.getStId(url);
                    StructuredTrainingBean st = MovementManager.getInstance().getSt(stId);
                    if(st !=null) {
                        List<StructuredTrainingItem> list = st.getContentObj();
                        for(StructuredTrainingItem si : list) {
                            MovementBean movementBean = MovementManager.getInstance().getCachedMovement(si.getmId());
                            if(movementBean!=null) {
                                infos[0] += movementBean.getDataSize();
                                infos[1] += movementBean.getCostTime() * 1000L;
                            }
                        }
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Splits the plan's days into weeks by TimeUtils.getWeekKey. With bWithEmptyDays, the list is
     * first padded with placeholder days (index -2) so it starts on a Sunday and ends on a
     * Saturday. A plan that starts on a Wednesday gets Sunday, Monday and Tuesday inserted in
     * front. A null plan is treated as empty.
     */
    public final static List<SyllabusWeek> groupByWeeks(SyllabusPlan plan, boolean bWithEmptyDays) {
        List<SyllabusPlanDay> list = new ArrayList<SyllabusPlanDay>();
        if (plan != null) {
            list.addAll(plan.getPlans());
        }
        if(bWithEmptyDays) {
            // With no days at all, today is seeded as a placeholder so the padding loops below
            // have a day to grow from and yield one full week.
            if (list.size() == 0) {
                SyllabusPlanDay day = new SyllabusPlanDay();
                day.index = -2;
                day.time = TimeUtils.getDayStartTime(System.currentTimeMillis());
                list.add(0, day);
            }
            // Walks backwards one day at a time, inserting at the front, until the first day is a
            // Sunday.
            while (true) {
                long time = list.get(0).getTime();
                if (TimeUtils.isSunDay(time))
                    break;
                time = TimeUtils.timeAddDays(time, -1);
                SyllabusPlanDay day = new SyllabusPlanDay();
                day.index = -2;
                day.time = time;
                list.add(0, day);
            }
            // Same padding at the end, appending days until the last one is a Saturday.
            while (true) {
                long time = list.get(list.size() - 1).getTime();
                if (TimeUtils.isSaturday(time))
                    break;
                time = TimeUtils.timeAddDays(time, 1);
                SyllabusPlanDay day = new SyllabusPlanDay();
                day.index = -2;
                day.time = time;
                list.add(day);
            }
        }

        List<SyllabusWeek> weeks = new ArrayList<SyllabusWeek>();
        SyllabusWeek week = new SyllabusWeek();
        for(SyllabusPlanDay day : list) {
            String week2 = TimeUtils.getWeekKey(day.time);

            // A new week starts whenever the key changes. This assumes days are in time order, so
            // that all days of one week are next to each other.
            if(week.weekKey!=null && !week.weekKey.equals(week2)) {
                weeks.add(week);
                week = new SyllabusWeek();
            }
            if(week.weekKey==null) {
                week.weekKey = week2;
            }

            week.days.add(day);
        }
        // The last week is always added. Without padding and with no days, the result is one
        // SyllabusWeek with a null weekKey and no days.
        weeks.add(week);
        return weeks;
    }

	@Override
	public void release() {
		// Drops the user's current plan and the template id sets. templates, templateSamples, the
		// Jf maps, planHistory and reportCache stay in memory.
		currentSyllabus = null;
        bodyMeasurements = null;
        userPlan = null;
        this.allTemplateIds.clear();
        this.newTemplateIds.clear();
    }

	/**
	 * Built view of userPlan, rebuilt by build whenever the plan or its template changes.
	 */
	SyllabusPlan currentSyllabus;
	UserTrainingPlanBean userPlan;
	List<BodyMeasurements> bodyMeasurements;

	/**
	 * Template summaries from LoadTrainingPlanTemplatesWithoutItems. They are used for listing,
	 * searching and new-template detection, and may be null before the first load.
	 */
	List<TrainingPlanTemplate> templateSamples;

    /**
     * Templates by id as returned by LoadTrainingPlanTemplates or a plan load; build reads its
     * items from these.
     */
    Map<Integer, TrainingPlanTemplate> templates = new HashMap<Integer, TrainingPlanTemplate>();

    /**
     * Jftv user plans keyed by template id, not by plan id; fetchPlan4Jftv creates them on demand.
     */
    Map<Integer, UserTrainingPlanBean> jfUserPlans = new HashMap<Integer, UserTrainingPlanBean>();
    List<TrainPlanHistory> jfPlanHistories = new ArrayList<TrainPlanHistory>();

    /**
     * Every template id seen in a summary fetch; newTemplateIds holds ids judged new against this
     * set.
     */
    Set<Integer> allTemplateIds = new HashSet<Integer>();
    Set<Integer> newTemplateIds = new HashSet<Integer>();

	@Override
	protected void initImpl(Context context) {

	    // Each item is restored under its own file key, the same keys store and the Jf save calls
	    // write. A missing file leaves the field at its default.
	    userPlan = FileUtil.loadObject(context, "KEY_FILE_SYLLABUS_USER_PLAN", UserTrainingPlanBean.class);

        templateSamples = FileUtil.loadList(context, "KEY_FILE_SYLLABUS_TEMPLATES_SAMPLE", TrainingPlanTemplate.class);

        // The local sets and maps shadow the fields of the same name; their contents are copied
        // in, so the final field objects are never replaced.
        Set<Integer> allTemplateIds = FileUtil.loadSet(context, "KEY_FILE_SYLLABUS_TEMPLATES_ALL_IDS", Integer.class);
        if(allTemplateIds!=null) this.allTemplateIds.addAll(allTemplateIds);
        Set<Integer> newTemplateIds = FileUtil.loadSet(context, "KEY_FILE_SYLLABUS_TEMPLATES_NEW_IDS", Integer.class);
        if(newTemplateIds!=null) this.newTemplateIds.addAll(newTemplateIds);

        Map<Integer, TrainingPlanTemplate> templates = FileUtil.loadMap(context, "KEY_FILE_SYLLABUS_TEMPLATES", Integer.class, TrainingPlanTemplate.class);
        if(templates!=null) this.templates.putAll(templates);

        Map<Integer, UserTrainingPlanBean> jfUserPlans = FileUtil.loadMap(context,  "KEY_FILE_SYLLABUS_USER_PLANS_JF", Integer.class, UserTrainingPlanBean.class);
        if(jfUserPlans!=null) this.jfUserPlans.putAll(jfUserPlans);

        List<TrainPlanHistory> jfPlanHistories = FileUtil.loadList(context, "KEY_FILE_SYLLABUS_PLANS_HISTORY_JF", TrainPlanHistory.class);
        if(jfPlanHistories!=null) this.jfPlanHistories.addAll(jfPlanHistories);

        List<BodyMeasurements> bodyMeasurements = FileUtil.loadList(context, "KEY_FILE_SYLLABUS_BODY_MEASUREMENTS", BodyMeasurements.class);
        if(bodyMeasurements!=null) this.bodyMeasurements = bodyMeasurements;

        TrainPlanHistory history = FileUtil.loadObject(context, "KEY_FILE_TP_HISTORY", TrainPlanHistory.class);
        // Only replaces the default empty history when one was saved.
        if(history!=null) this.planHistory = history;

        if(userPlan!=null) {
            // templates and bodyMeasurements here are the locals loaded just above. If no template
            // matches the plan's template id, build gets null and returns a plan with no days.
            currentSyllabus = build(templates.get(userPlan.getTemplateId()), userPlan, bodyMeasurements);

        }
    }

    /**
     * Merges a template with a user plan into a SyllabusPlan. It groups the day-sorted items into
     * days counted from the plan's start date, routes each item by position, shifts days by off
     * periods, inserts rest days between gaps and gathers each day's download URLs. A null
     * template yields a plan with only the body measurements set. A null userPlan means the days
     * count from today.
     */
    public final SyllabusPlan build(TrainingPlanTemplate template, UserTrainingPlanBean userPlan, List<BodyMeasurements> bodyMeasurements) {
        SyllabusPlan plan = new SyllabusPlan();
        plan.setBodyMeasurements(bodyMeasurements);
        if(template!=null) {
            // Sorts the template's own item list in place by day number, so the template passed in
            // is reordered too. The grouping below needs items with equal days to be adjacent.
            Collections.sort(template.getItems(), new Comparator<TrainingPlanTemplateItem>() {
                public int compare(TrainingPlanTemplateItem s1, TrainingPlanTemplateItem s2) {
                    return s1.getDay() < s2.getDay() ? -1 : s1.getDay() == s2.getDay() ? 0 : 1;
                }
            });

            // Maps user plan items by item id so each template item can find its server uthId.
            Map<Integer, UserTrainingPlanItemBean> uthMap = new HashMap<Integer, UserTrainingPlanItemBean>();
            if(userPlan!=null && userPlan.getItems()!=null) {
                for(UserTrainingPlanItemBean item : userPlan.getItems()) {
                    uthMap.put(item.getItemId(), item);
                }
            }

            long startTime = userPlan!=null ? TimeUtils.getDayStartTime(userPlan.getStartDate()): TimeUtils.getDayStartTime(System.currentTimeMillis());
            // time 0 marks a day not yet started. The first day gets index 0 by default, and each
            // later one gets the previous index plus 1.
            SyllabusPlanDay currentPlanDay = new SyllabusPlanDay();
            for(TrainingPlanTemplateItem item : template.getItems()) {
                int day = item.getDay();
                long dayTime = TimeUtils.timeAddDays(startTime, day);

                // Items falling on the same date as the open day join it. A different date closes
                // the open day into plan.plans and opens the next one. Items on days 0, 0 and 2
                // give two days: index 0 on the start date and index 1 two days later.
                if(currentPlanDay.time!=0 && currentPlanDay.time==dayTime) {
                } else {
                    if(currentPlanDay.time!=0) {
                        plan.plans.add(currentPlanDay);
                        int index = currentPlanDay.index;
                        currentPlanDay = new SyllabusPlanDay();
                        currentPlanDay.index = index+1;
                    }
                }

                if(currentPlanDay.time==0) {
                    currentPlanDay.time = dayTime;
                    currentPlanDay.day = day;
                }

                SyllabusItem si = new SyllabusItem();

                si.day = day;
                si.itemId = item.getId();
                si.type = item.getType();
                si.imageUrl = item.getImageUrl();
                si.linkUrl = item.getUrl();
                si.title = item.getTitle();
                si.totalTime = item.getTotalTime();
                si.position = item.getPosition();
                si.canAdvance = item.getCanAdvance() == 1;
                si.postId = item.getPosterId();

                // When the template has subitems for this item, the list is built only from those
                // whose itemId matches.
                if(template.getSubitems()!=null && template.getSubitems().size()>0) {
                    List<TrainingPlanTemplateSubitem> subitems = new ArrayList<TrainingPlanTemplateSubitem>();
                    for(TrainingPlanTemplateSubitem sub : template.getSubitems()) {
                        if(sub.getItemId() == item.getId()) {
                            subitems.add(sub);
                        }
                    }
                    if(subitems.size()>0) {
                        // the item itself leads its own subitem list
                        TrainingPlanTemplateSubitem subitem = new TrainingPlanTemplateSubitem();
                        subitem.setItemId(item.getId());
                        subitem.setUrl(item.getUrl());
                        subitem.setTitle(item.getTitle());
                        subitems.add(0, subitem);
                        si.subitems = subitems;

                    }

                }

                // A structured-training link records its id and the movement ids of the structured
                // training, if MovementManager has it. A video link records its video id. An id of
                // 0 is left unset.
                if(ProtocolUtil.isProtocolMatch(si.linkUrl, "/stTraining")) {
                    long stId = ProtocolUtil.getStId(si.linkUrl);
                    if(stId!=0) {
                        si.stId = stId;
                        StructuredTrainingBean st = MovementManager.getInstance().getSt(si.stId);
                        if(st!=null) {
                            List<StructuredTrainingItem> stis = st.getContentObj();
                            for(StructuredTrainingItem sti : stis) {
                                si.movIds.add(sti.getmId());
                            }
                        }

                    }
                } else if(ProtocolUtil.isProtocolMatch(si.linkUrl, "/video")) {
                    int videoId = ProtocolUtil.getVideoId(si.linkUrl);
                    if(videoId!=0)
                        si.videoId = videoId;
                }

                UserTrainingPlanItemBean itemBean =  uthMap.get(item.getId());
                // A missing server uthId with the item marked finished in the local planHistory
                // gets -1, so the item still shows as done.
                si.uthId = itemBean != null ? itemBean.getUthid() : null;
                if(si.uthId==null && isPlanItemFinished(userPlan.getId() , si.itemId)){
                    si.uthId = -1L;
                }

                // Positions 1 to 5 choose the day's list. Any other position leaves the item out
                // of every list.
                int position = si.position;
                if (position == 1) {
                    currentPlanDay.intros.add(si);
                } else if (position == 3) {
                    currentPlanDay.tasks.add(si);
                } else if (position == 2) {
                    currentPlanDay.infos1.add(si);
                } else if (position == 4) {
                    currentPlanDay.infos2.add(si);
                } else if (position == 5) {
                    currentPlanDay.tips.add(si);
                }


            }
            // Closes the last open day. When the template has no items, this adds a day whose time
            // is still 0.
            plan.plans.add(currentPlanDay);

            // Sorts the days by time so the off-period shifting and rest-day filling below see
            // them in calendar order.
            Collections.sort(plan.plans, new Comparator<SyllabusPlanDay>() {
                public int compare(SyllabusPlanDay s1, SyllabusPlanDay s2) {
                    return s1.getTime() < s2.getTime() ? -1 : s1.getTime() > s2.getTime() ? 1 : 0;
                }
            });


            plan.planId =  userPlan!=null ? userPlan.getId() : 0;
            plan.blocked = userPlan!=null && userPlan.getBlock()==1;
            plan.blockReason = userPlan!=null ? userPlan.getBlockReason() : null;

            plan.templateId = template.getId();
            plan.type = template.getType();
            plan.title = template.getTitle();
            plan.totalTime = template.getTotalTime();
            plan.free = template.getFree();
            plan.frequency = template.getFrequency();
            plan.subtitle = template.getSubtitle();
            plan.needLock = template.getNeedLock() == 1;
            plan.avgWeightLoss = template.getAvgWeightLoss();
            plan.campId = userPlan.getCampId();
            plan.feedTagId = template.getFeedTagId();
            plan.imgUrl = template.getImgUrl();
            // each off period shifts the day it starts on and all later days
            if(userPlan.getOffDate()!=null && userPlan.getOffDate().size()>0) {
                for(OffDate offDate : userPlan.getOffDate()){
                    long startDate = TimeUtils.getDayStartTime(offDate.getStartDate().getTime());
                    int interval = offDate.getInterval();

                    for( int i=0; i<plan.plans.size();i++) {
                        if(startDate == plan.plans.get(i).time) {
                            for( int j=i;j<plan.plans.size();j++) {
                                SyllabusPlanDay day = plan.plans.get(j);
                                day.time = TimeUtils.timeAddDays(day.time, interval);
                            }
                        }
                    }
                }
            }

            // fill the gaps between plan days with rest days (index -1)
            List<SyllabusPlanDay> newDays = new ArrayList<SyllabusPlanDay>();
            // The first day is copied as is. Before each later day, rest days are appended until
            // the next calendar day is that day. Days at d and d+3 get rest days d+1 and d+2 in
            // between. This depends on each day being later than the one before.
            for(int i=0;i<plan.plans.size();i++) {
                if(newDays.size()!=0) {
                    SyllabusPlanDay day = plan.plans.get(i);

                    while(true){
                        SyllabusPlanDay lastDay = newDays.get(newDays.size()-1);
                        if(TimeUtils.isSameDay(TimeUtils.timeAddDays(lastDay.getTime(), 1), day.getTime())) {
                            break;
                        } else {
                            SyllabusPlanDay d = new SyllabusPlanDay();
                            d.setTime(TimeUtils.timeAddDays(lastDay.getTime(), 1));
                            d.index = -1;
                            newDays.add(d);
                        }
                    }

                    newDays.add(day);
                } else {
                    newDays.add(plan.plans.get(i));
                }
            }

            // Only tasks contribute download URLs: a cached video's file, or for each cached
            // movement its data and any non-blank title audio. Rest days have no tasks and so no
            // URLs.
            for(SyllabusPlanDay day : newDays) {
                for(SyllabusItem task : day.getTasks()) {
                    if(task.getVideoId()!=null) {
                        VideoBean video = VideoManager.getInstance().getCachedVideo(task.getVideoId());
                        if(video!=null) {
                            day.downloadUrls.add(video.getFile());
                        }
                    } else if(task.getMovIds()!=null) {
                        List<Long> movIds = task.getMovIds();
                        for(Long movId : movIds) {
                            MovementBean movement = MovementManager.getInstance().getCachedMovement(movId);
                            if(movement!=null) {
                                day.downloadUrls.add(movement.getData());
                                if(movement.getTitleAudio()!=null && movement.getTitleAudio().trim().length()>0) {
                                    day.downloadUrls.add(movement.getTitleAudio());
                                }
                            }
                        }
                    }
                }
            }
            // The padded list replaces the plan's days, so indexes are no longer contiguous
            // positions: rest days carry -1.
            plan.plans = newDays;
        }
        return plan;
    }

    /**
     * Does nothing when there are no new ids. Otherwise it clears them and persists all store
     * state on the background queue.
     */
    public void clearNewTemplateIds(final Context context) {
        if (this.newTemplateIds.size() > 0) {
            this.newTemplateIds.clear();
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    store(context);
                }
            });
        }
    }

    /**
     * Clears only the first history with this plan id, but saves the Jf history list whether or
     * not one matched.
     */
    public void clearPlanItemFinished4Jf(Context context, int planId) {
        for(TrainPlanHistory planHist : jfPlanHistories) {
            if(planHist.getPlanId()==planId) {
                planHist.getFinishedItems().clear();
                break;
            }
        }
        FileUtil.save(context, "KEY_FILE_SYLLABUS_PLANS_HISTORY_JF", jfPlanHistories);
    }

    public SyllabusPlan getCurrentSyllabus() {
        return currentSyllabus;
    }

	public boolean hasNewTemplates() {
	    return this.newTemplateIds.size()>0;
    }

    /**
     * Builds a Jftv plan for a template from the templates map. A missing user plan is created
     * holding only the template id and saved at once. A template not in the map gives an empty
     * plan. Body measurements are always null here.
     */
    public final SyllabusPlan fetchPlan4Jftv(Context context, int templateId) {
	    TrainingPlanTemplate template = getTemplate(templateId);

        UserTrainingPlanBean userPlan = this.jfUserPlans.get(templateId);
        if(userPlan==null) {
            userPlan = new UserTrainingPlanBean();
            userPlan.setTemplateId(templateId);
            jfUserPlans.put(templateId, userPlan);
            FileUtil.save(context, "KEY_FILE_SYLLABUS_USER_PLANS_JF", jfUserPlans);
        }

        return build(template, userPlan, null);
    }

    public UserTrainingPlanReport getCachedReport(int planId, int beginDay, int endDay) {
	    // Reports are cached under "planId_beginDay_endDay", for example "12_1_7", by queryReport
	    // on success.
	    return reportCache.get(planId+"_"+beginDay+"_"+endDay);
    }

    public TrainingPlanTemplate getTemplate(int templateId) {
        return templates.get(templateId);
    }

    public List<TrainingPlanTemplate> getTemplateSamples() {
	    // Returns the live list, which may be null. Use getTemplateSamplesCopy to get a list that
	    // is never null.
	    return this.templateSamples;
    }

	/**
	 * A shallow copy: empty when there are no samples or the copy fails, never null.
	 */
	public List<TrainingPlanTemplate> getTemplateSamplesCopy(){
		List<TrainingPlanTemplate> list = new ArrayList<TrainingPlanTemplate>();
		try {
			if(this.templateSamples!=null) {
				list.addAll(this.templateSamples);
			}
		} catch (Exception e){
			ViewUtil.printError("getTemplateSamplesCopy", e);
		}
		return list;
	}

	/**
	 * Keeps the samples whose ids are in newTemplateIds, in sample order. An exception stops the
	 * scan and returns what was collected so far.
	 */
	public List<TrainingPlanTemplate> getTemplatesNew() {
        List<TrainingPlanTemplate> list = new ArrayList<TrainingPlanTemplate>();
        try {
            if(templateSamples!=null) {
                for(TrainingPlanTemplate t : templateSamples) {
                    if(isNewSyllabus(t.getId())) {
                        list.add(t);
                    }
                }
            }
        } catch (Exception e){
        }
        return list;
    }

	public List<TrainingPlanTemplate> getTemplatesVip(){
		// Filters a copy, so the shared sample list is not touched by the matcher.
		return CommonUtils.findMatchs(getTemplateSamplesCopy(), new Matcher2<TrainingPlanTemplate>(){
			@Override
			public boolean isMatch(TrainingPlanTemplate obj) {
				return !TrainingPlanTemplate.isFree(obj);
			}
		});
	}

    public boolean isNewSyllabus(int templateId) {
        return this.newTemplateIds.contains(templateId);
    }

	/**
	 * Consults only the single planHistory, which tracks one plan at a time; any other plan id
	 * gives false.
	 */
	public boolean isPlanItemFinished(int planId, int itemId) {
		if(planHistory.getPlanId()==planId) {
			return planHistory.getFinishedItems().contains(itemId);
		}
		return false;
	}
    /**
     * Uses the first Jf history with this plan id; with none, the item counts as unfinished.
     */
    public boolean isPlanItemFinished4Jf(int planId, int itemId) {
        for(TrainPlanHistory planHist : jfPlanHistories) {
            if(planHist.getPlanId() == planId) {
                return planHist.getFinishedItems().contains(itemId);
            }
        }
        return false;
    }
	/**
	 * Marks the item done in memory before the server call, and keeps the mark even if
	 * MarkFinish4Tp fails. Nothing is written to disk here; the mark is persisted the next time
	 * store runs. The server response is forwarded unchanged.
	 */
	public void markUrlVideoPlanItemFinished(Context context, int planId, int itemId, final ResultCallback<ResponseBean> callback){
		setPlanItemFinishedLocal(planId, itemId, null);
		ActionTask.execute(new MarkFinish4Tp(context, planId, itemId), ResponseBean.class, new ResultCallback<ResponseBean>(){
			public void actionFinished(ActionRequest c, ActionResponse d, ResponseBean res){
				if(callback!=null) {
					callback.actionFinished(c, d, res);
				}
			}
		});
	}
	/**
	 * Goes to the network when cache is false, when the configured template version is blank or
	 * differs from the one recorded at the last fetch, or when no samples are loaded. Otherwise it
	 * answers at once with a synthetic success ("1") wrapping the cached samples and a
	 * CachedAction.
	 */
	public final void queryAllTemplate(final Context context, boolean cache, final ResultCallback<TrainingPlanTemplatesResponseBean> callback) {

	    // version is read before the request, so the value recorded on success is the one that
	    // triggered this fetch.
	    String cacheVersion = SimpleCache.getInstance().getString("KEYSC_S_TP_VERSION");
	    String version = SystemConfigManager.getInstance().getTpVersion();
        if(!cache || (version==null||version.trim().length()==0 || !version.equals(cacheVersion))
                || this.templateSamples==null || this.templateSamples.size()==0) {
            ActionTask.execute(new LoadTrainingPlanTemplatesWithoutItems(context), TrainingPlanTemplatesResponseBean.class, new ResultCallback<TrainingPlanTemplatesResponseBean>(){
                public void actionFinished(ActionRequest c, ActionResponse d, TrainingPlanTemplatesResponseBean res) {
                    if(ResponseBean.isSuccess(res)) {
                        templateSamples = res.getTemplates();

                        List<Integer> templateIdList = new ArrayList<Integer>();
                        for(TrainingPlanTemplate t : res.getTemplates()) {
                            templateIdList.add(t.getId());
                        }
                        // New-template marking is skipped while allTemplateIds is empty, so the
                        // very first fetch marks nothing as new.
                        if(allTemplateIds.size()>0) {
                            newTemplateIds.addAll(CommonUtils.getUnExistObjs(allTemplateIds, templateIdList));
                        }
                        allTemplateIds.addAll(templateIdList);

                        store(context);

                        // The version is recorded only after a successful fetch; a failed fetch
                        // leaves the old value, so the next cached call retries.
                        SimpleCache.getInstance().putString("KEYSC_S_TP_VERSION", version);
                        SimpleCache.getInstance().save();
                        NotificationCenter.getInstance().notify("NOTIFICATION_TEMPLATES_UPDATE", null);
                    }
                    // The callback receives the network response in both the success and failure
                    // cases.
                    if(callback!=null) {
                        callback.actionFinished(c, d, res);
                    }
                }
            });
        } else {
	        if(callback!=null) {
                TrainingPlanTemplatesResponseBean res = new TrainingPlanTemplatesResponseBean();
                res.setStatus("1");
                res.setTemplates(templateSamples);
                callback.actionFinished(null, new CachedAction(), res);
            }
        }
	}
	/**
	 * Same flow as queryAllTemplate, using the Jftv load action. Both methods share the version
	 * key and templateSamples, so whichever succeeded last decides the cached samples either one
	 * returns.
	 */
	public final void queryAllTemplate4Jftv(final Context context, boolean cache, final ResultCallback<TrainingPlanTemplatesResponseBean> callback) {

        String cacheVersion = SimpleCache.getInstance().getString("KEYSC_S_TP_VERSION");
        String version = SystemConfigManager.getInstance().getTpVersion();
        if(!cache || (version==null||version.trim().length()==0 || !version.equals(cacheVersion))
                || this.templateSamples==null || this.templateSamples.size()==0) {
            ActionTask.execute(new LoadTrainingPlanTemplatesWithoutItems4Jftv(context), TrainingPlanTemplatesResponseBean.class, new ResultCallback<TrainingPlanTemplatesResponseBean>(){
                public void actionFinished(ActionRequest c, ActionResponse d, TrainingPlanTemplatesResponseBean res) {
                    if(ResponseBean.isSuccess(res)) {
                        SyllabusManager.this.templateSamples = res.getTemplates();

                        List<Integer> templateIdList = new ArrayList<Integer>();
                        for(TrainingPlanTemplate t : res.getTemplates()) {
                            templateIdList.add(t.getId());
                        }
                        if(allTemplateIds.size()>0) {
                            newTemplateIds.addAll(CommonUtils.getUnExistObjs(allTemplateIds, templateIdList));
                        }
                        allTemplateIds.addAll(templateIdList);

                        SyllabusManager.this.store(context);

                        SimpleCache.getInstance().putString("KEYSC_S_TP_VERSION", version);
                        SimpleCache.getInstance().save();
                        NotificationCenter.getInstance().notify("NOTIFICATION_TEMPLATES_UPDATE", null);
                    }
                    if(callback!=null) {
                        callback.actionFinished(c, d, res);
                    }
                }
            });
        } else {
            if(callback!=null) {
                TrainingPlanTemplatesResponseBean res = new TrainingPlanTemplatesResponseBean();
                res.setStatus("1");
                res.setTemplates(templateSamples);
                callback.actionFinished(null, new CachedAction(), res);
            }
        }
    }

    public void queryCanShiftToTemplate(Context context, final int templateId, final ResultCallback<IntResponseBean> callback) {
        ActionTask.execute(new CanShiftToTemplate(context, templateId ), IntResponseBean.class, new ResultCallback<IntResponseBean>(){
            public void actionFinished(ActionRequest c, ActionResponse d, IntResponseBean res) {
                if(callback!=null) {
                    callback.actionFinished(c, d, res);
                }
            }
        });
    }

    /**
     * Loads the user's current plan. With a plan and its template, it first fetches the template's
     * structured trainings and videos via queryTemplateData, ignoring that outcome. It then checks
     * the purchase if needed, and only then applies the plan. Success without a plan clears the
     * current plan. A failed load changes nothing. The callback always receives the
     * LoadUserTrainingPlan response.
     */
    public final void queryDefaultPlan(final Context context, final ResultCallback<UserTrainingPlanResponseBean> callback) {
        ActionTask.execute(new LoadUserTrainingPlan(context), UserTrainingPlanResponseBean.class, new ResultCallback<UserTrainingPlanResponseBean>(){
            public void actionFinished(final ActionRequest c, final ActionResponse d, final UserTrainingPlanResponseBean res) {
                if(ResponseBean.isSuccess(res)) {
                    if(res.getPlan()!=null && res.getPlanContent()!=null) {
                        queryTemplateData(context, res.getPlanContent(), false, new ResultCallback<ResponseBean>(){
                            public void actionFinished(ActionRequest c1, ActionResponse d1, ResponseBean res1) {

                                // Applies the loaded plan in order: fields, template map,
                                // planHistory, rebuilt currentSyllabus, notification, history
                                // query for the new syllabus, then store.
                                Runnable run = new Runnable(){
                                    public void run() {
                                        userPlan =  res.getPlan();
                                        bodyMeasurements = res.getBodyMeasurements();
                                        templates.put(res.getPlanContent().getId(), res.getPlanContent());
                                              // A plan without a template id takes the id of the
                                              // template that came with it, so build and later
                                              // lookups find it.
                                              if(userPlan.getTemplateId()==0){
                                                  userPlan.setTemplateId(res.getPlanContent().getId());
                                              }

                                          try{
                                        // A different plan becomes current, so the finished-item
                                        // history starts over for it; earlier marks would
                                        // otherwise be read against the wrong plan. Exceptions
                                        // here are swallowed.
                                        if(planHistory.planId != userPlan.getId()){
                                            planHistory = new TrainPlanHistory();
                                            planHistory.planId = userPlan.getId();
                                        }}catch(Exception e){}
                                        currentSyllabus = build(res.getPlanContent(), res.getPlan(), res.getBodyMeasurements());
                                        NotificationCenter.getInstance().notify("NOTIFICATION_SYLLABUS_NEW", null);

                                        TrainManager trainManager = TrainManager.getInstance();

                                        trainManager.querySyllabusHistories(context, currentSyllabus, null);

                                        store(context);

                                    }
                                };

                                // When the template is not yet marked purchased, the plan is
                                // applied only after checkTpPurchase answers, whatever its result.
                                if( !PaymentManager.getInstance().isTpPurchased(res.getPlan().getTemplateId())){
                                    PaymentManager.getInstance().checkTpPurchase(context, res.getPlan().getTemplateId(), new ResultCallback<StPurchaseResponseBean>(){
                                        public void actionFinished(ActionRequest c1, ActionResponse d1, StPurchaseResponseBean res1) {
                                            run.run();
                                            if(callback!=null) {
                                                callback.actionFinished(c, d, res);
                                            }
                                        }
                                    });
                                } else {
                                    run.run();
                                    if(callback!=null) {
                                        callback.actionFinished(c, d, res);
                                    }
                                }
                            }
                        });

                    } else {
                        // The server reports no current plan, so the local plan is dropped and the
                        // empty state persisted.
                        currentSyllabus = null;
                        userPlan = null;
                        NotificationCenter.getInstance().notify("NOTIFICATION_SYLLABUS_NEW", null);

                        store(context);

                        if(callback!=null) {
                            callback.actionFinished(c, d, res);
                        }
                    }
                } else {
                    if(callback!=null) {
                        callback.actionFinished(c, d, res);
                    }
                }
            }
        });
    }

    public void queryNeedSubmitCampDetail(Context context, final ResultCallback<IntResponseBean> callback) {
        ActionTask.execute(new NeedSubmitCampDetail(context), IntResponseBean.class, new ResultCallback<IntResponseBean>(){
            public void actionFinished(ActionRequest c, ActionResponse d, IntResponseBean res) {
                if(callback!=null) {
                    callback.actionFinished(c, d, res);
                }
            }
        });
    }

    /**
     * Forwards the loaded plan to the callback without changing any manager state.
     */
    public final void queryPlanById(final Context context, Integer planId, final ResultCallback<UserTrainingPlanResponseBean> callback) {
	    ActionTask.execute(new LoadUserTrainingPlan(context, planId), UserTrainingPlanResponseBean.class, new ResultCallback<UserTrainingPlanResponseBean>(){
            public void actionFinished(final ActionRequest c, final ActionResponse d, final UserTrainingPlanResponseBean res) {

                if(ResponseBean.isSuccess(res)) {
                    if(res.getPlan()!=null) {
                        final TrainingPlanTemplate plan =  res.getPlanContent();

                    }
                }
                if(callback!=null) {
                    callback.actionFinished(c, d, res);
                }
            }
        });
    }

	/**
	 * Held only in memory; store does not write it, so it is empty after a restart.
	 */
	Map<String, UserTrainingPlanReport> reportCache = new HashMap<String, UserTrainingPlanReport>();

	/**
	 * On success the report is cached under the same key getCachedReport and requestUpdateReport
	 * use. A failed response leaves any earlier entry in place.
	 */
	public void queryReport(Context context, final int planId, final int beginDay, final int endDay, final ResultCallback<UserTrainingPlanReportResponseBean> callback){
		GetPlanReport getReportAction = new GetPlanReport(context, planId, beginDay, endDay);
		ResultCallback<UserTrainingPlanReportResponseBean> resCallback = new ResultCallback<UserTrainingPlanReportResponseBean>(){
			@Override public void actionFinished(ActionRequest c,	ActionResponse d, UserTrainingPlanReportResponseBean res) {
				if(ResponseBean.isSuccess(res))
					reportCache.put(planId+"_"+beginDay+"_"+endDay, res.getReport());
				if(callback!=null) {
					callback.actionFinished(c, d, res);
				}
			}};
		ActionTask.execute(getReportAction, UserTrainingPlanReportResponseBean.class, resCallback);
	}
	/**
	 * Fetches the structured trainings and videos a template needs, then reports once. The counter
	 * is raised once for the trailing local run and once per query. Each completion lowers it, and
	 * the callback fires when it reaches zero.
	 */
	public final void queryTemplateData(final Context context, final TrainingPlanTemplate newTemplate, boolean cache, final ResultCallback<ResponseBean> callback) {

	    // the callback fires once both queries and the final local run have counted down
	    final AtomicInteger runConut = new AtomicInteger();

        // This first increment belongs to the trailing r.run(). If both queries answer
        // synchronously, the count goes 1, 2, 1, 2, 1 and only the trailing run takes it to 0.
        // Without it the first completion could fire the callback before the second query starts.
        runConut.incrementAndGet();
        final Ref<ResponseBean> failedResponse = new Ref<ResponseBean>();
        final Runnable r = new Runnable() {
	        public void run() {
                if (runConut.decrementAndGet() <= 0) {
                    if (callback != null) {
                        // No failure yields a synthetic success ("1") with a CachedAction. When
                        // both queries fail, the response recorded last is the one reported, with
                        // a PlainAction.
                        if (failedResponse.getValue()==null) {
                            callback.actionFinished(null, new CachedAction(), new ResponseBean("1"));
                        } else {
                            callback.actionFinished(null, new PlainAction(), failedResponse.getValue());
                        }
                    }
                }
            }
        };
        runConut.incrementAndGet();
        // Only the movement query honours cache; the video query takes no cache flag.
        MovementManager.getInstance().queryStForSyllabus(context,  newTemplate, cache, new ResultCallback<StructuredTrainingsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest c, ActionResponse d, StructuredTrainingsResponseBean res) {
                if(!ResponseBean.isSuccess(res)) {
                    failedResponse.setValue(res);
                }
                r.run();
            }
        });
        runConut.incrementAndGet();
        VideoManager.getInstance().queryVideoForSyllabus(context, newTemplate, new ResultCallback<VideosResponseBean>() {
            @Override
            public void actionFinished(ActionRequest c, ActionResponse d, VideosResponseBean res) {
                if(!ResponseBean.isSuccess(res)) {
                    failedResponse.setValue(res);
                }
                r.run();
            }
        });

        r.run();
    }

    /**
     * Fetched templates replace any entries with the same id; the result is persisted only on
     * success.
     */
    public final void queryTemplates(final Context context, final Collection<Integer> templateIds, final ResultCallback<TrainingPlanTemplatesResponseBean> callback) {
	    ActionTask.execute(new LoadTrainingPlanTemplates(context, templateIds), TrainingPlanTemplatesResponseBean.class, new ResultCallback<TrainingPlanTemplatesResponseBean>(){
            public void actionFinished(ActionRequest c, ActionResponse d, TrainingPlanTemplatesResponseBean res) {

                if(ResponseBean.isSuccess(res)) {
                    for(TrainingPlanTemplate t : res.getTemplates()) {
                        templates.put(t.getId(), t);
                    }
                    store(context);
                }

                if(callback!=null) {
                    callback.actionFinished(c, d, res);
                }
            }
        });
    }

    public void removeNewTemplateId(final Context context, int templateId) {
        if(this.newTemplateIds.contains(templateId)) {
            // Set offers only remove(Object), so the int is boxed and removed as a value.
            this.newTemplateIds.remove(templateId);
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    store(context);
                }
            });
        }
    }

    /**
     * On success the new plan becomes current only if its template is already in the templates
     * map. It is then built locally from the requested start time, the current user and the
     * returned id, which is narrowed from long to int. If the template is absent, the callback
     * still gets the success while the local state stays unchanged.
     */
    public void requestAddPlan(Context context, final int templateId, final long startTime, final ResultCallback<IdResponseBean> callback) {
        AddUserTrainingPlan action = new AddUserTrainingPlan(context, templateId, startTime);
        ResultCallback<IdResponseBean> resultCallback = new ResultCallback<IdResponseBean>() {
            @Override
            public void actionFinished(ActionRequest c, ActionResponse d, IdResponseBean res) {
                if(ResponseBean.isSuccess(res)) {
                    TrainingPlanTemplate template = templates.get(templateId);
                    if(template!=null) {
                        UserTrainingPlanBean tp = new UserTrainingPlanBean();
                        tp.setStartDate(new Date(startTime));
                        tp.setTemplateId(templateId);
                        tp.setUserId(ContextManager.getInstance().getCurrentUser().getId());
                        tp.setId((int)res.getId());

                        SyllabusPlan plan = build(template, tp, null);

                        currentSyllabus = plan;
                        userPlan = tp;

                        NotificationCenter.getInstance().notify("NOTIFICATION_SYLLABUS_JOIN", null);

                        store(context);
                    }
                }

                if(callback!=null) {
                    callback.actionFinished(c, d, res);
                }
            }
        };
        ActionTask.execute(action, IdResponseBean.class, resultCallback);
    }

    public void requestDeletePlan(final Context context, int planId, final ResultCallback<ResponseBean> callback) {
        ForceDeleteUserTrainingPlan action = new ForceDeleteUserTrainingPlan(context, planId);
        ResultCallback<ResponseBean> resultCallback = new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest c, ActionResponse d, ResponseBean res) {
                if(ResponseBean.isSuccess(res)) {

                    // Cancels download jobs for the outgoing syllabus before dropping it. The plan
                    // is cleared whether or not planId matches the current one.
                    DownloadManager.getInstance().cancelSyllabusPlanAllJobs(currentSyllabus);

                    currentSyllabus = null;
                    userPlan = null;

                    store(context);
                }

                if(callback!=null) {
                    callback.actionFinished(c, d, res);
                }
            }
        };
        ActionTask.execute(action, ResponseBean.class, resultCallback);
    }

	/**
	 * On success it cancels downloads for the old syllabus and reloads through queryDefaultPlan.
	 * The callback fires after that reload, always with the shift response, whatever the reload
	 * returned.
	 */
	public void requestShiftToTemplate(final Context context, final int templateId, final ResultCallback<ResponseBean> callback){
		ShiftToTemplate action = new ShiftToTemplate(context, templateId);
		ResultCallback<ResponseBean> resultCallback = new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest c, ActionResponse d, ResponseBean res) {
                if(ResponseBean.isSuccess(res)) {

					DownloadManager.getInstance().cancelSyllabusPlanAllJobs(currentSyllabus);

                    queryDefaultPlan(context, new ResultCallback<UserTrainingPlanResponseBean>(){
                        public void actionFinished(ActionRequest c1, ActionResponse d1, UserTrainingPlanResponseBean res1) {
                            if(callback!=null) {
                                callback.actionFinished(c, d, res);
                            }
                        }
                    });
                } else {
	                if(callback!=null) {
	                    callback.actionFinished(c, d, res);
                    }
                }
            }
        };
        ActionTask.execute(action, ResponseBean.class, resultCallback);
	}

    public void requestUpdateReport(final Context context, final int planId, final int beginDay, final int endDay, final List<String> photos, final ResultCallback<ResponseBean> callback) {
        // Runs on the background queue because the photo uploads are called one after another and
        // each result is checked before going on.
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                // upload local photos first; the report is only sent when all uploads succeed
                for (String filename : photos) {
                    // Only names that exist as local media files are uploaded; others are passed
                    // to the report unchanged. The first failed upload ends the whole request with
                    // an empty ResponseBean and a PlainAction.
                    if (MediaFileUtil.isMediaFileExists(context, filename)) {
                        if (!PhotoUtil.uploadPhotos(context, filename)) {
                            ResponseBean res = new ResponseBean();
                            if(callback!=null) {
                                callback.actionFinished(null, new PlainAction(), res);
                            }
                            return;
                        }
                    }
                }

                SetPlanReport action = new SetPlanReport(context, planId, beginDay, endDay, photos);
                ResultCallback<ResponseBean> resultCallback = new ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest c, ActionResponse d, ResponseBean res) {
                        if(ResponseBean.isSuccess(res)) {
                            // Keeps the cached report in step with what was sent, if that report
                            // range was cached.
                            UserTrainingPlanReport report = getCachedReport(planId, beginDay, endDay);
                            if(report!=null) {
                                report.setPhotos(photos);
                            }
                        }
                        if(callback!=null) {
                            callback.actionFinished(c, d, res);
                        }
                    }
                };
                ActionTask.execute(action, ResponseBean.class, resultCallback);

            }
        });
	}

    /**
     * Adds the item to the first Jf history with this plan id, or starts a new history for the
     * plan. The set ignores repeated items. The whole Jf history list is saved each call.
     */
    public void savePlanItemFinishedLocal4JF(Context context, int planId, int itemId) {
        boolean existed = false;
        for(TrainPlanHistory planHist : jfPlanHistories) {
            if(planHist.getPlanId()==planId) {
                existed = true;
                planHist.getFinishedItems().add(itemId);
                break;
            }
        }
        if(!existed) {
            TrainPlanHistory planHist = new TrainPlanHistory();
            planHist.setPlanId(planId);
            planHist.getFinishedItems().add(itemId);
            jfPlanHistories.add(planHist);
        }
        FileUtil.save(context, "KEY_FILE_SYLLABUS_PLANS_HISTORY_JF", jfPlanHistories);
    }

    /**
     * Matches on lower-cased pinyin in either direction: the query's pinyin in the title's or the
     * title's in the query's. A query "abc" matches titles "abcd" and "ab". Only the in-memory
     * samples are searched. A null or empty query gives an empty list, and an exception returns
     * the matches found so far.
     */
    public List<TrainingPlanTemplate> searchTp(String query) {
        List<TrainingPlanTemplate> list = new ArrayList<TrainingPlanTemplate>();
        if(query!=null && query.length()>0) {
            try {
                String pinyin = PinyinUtil.getPinyin(query).toLowerCase();

                List<TrainingPlanTemplate> allTemplates = this.templateSamples;

                if(allTemplates!=null && allTemplates.size()>0) {

                    for (TrainingPlanTemplate t : allTemplates) {
                        String pinyinTitle = PinyinUtil.getPinyin(t.getTitle()).toLowerCase();

                        if(pinyin.contains(pinyinTitle) || pinyinTitle.contains(pinyin)) {
                            list.add(t);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Records the finish in planHistory only when it tracks this plan. It also updates every
     * matching task in the current syllabus, across all days, to the given uthId or -1 when none
     * is given. Intros, infos and tips are not touched, and nothing is persisted.
     */
    public void setPlanItemFinishedLocal(int planId,  int itemId, Long uthId) {
        if(planHistory.getPlanId()==planId) {
            planHistory.getFinishedItems().add(itemId);
        }

        if(currentSyllabus!=null && currentSyllabus.getPlanId() == planId) {
            List<SyllabusPlanDay> plans = this.currentSyllabus.getPlans();
            for(SyllabusPlanDay day : plans) {
                List<SyllabusItem> tasks = day.getTasks();
                for (SyllabusItem item : tasks) {
                    if (item.getItemId() == itemId) {
                        item.setUthId(uthId != null ? uthId : -1L);
                    }
                }
            }
        }

    }

    /**
     * Writes the main shared state under the keys initImpl reads. The Jf user plans and histories
     * are not written here; their own methods save them.
     */
    public void store(Context context) {
        FileUtil.save(context, "KEY_FILE_SYLLABUS_TEMPLATES_SAMPLE", templateSamples);
        FileUtil.save(context, "KEY_FILE_SYLLABUS_USER_PLAN", userPlan);
        FileUtil.save(context, "KEY_FILE_SYLLABUS_TEMPLATES", templates);
        FileUtil.save(context, "KEY_FILE_SYLLABUS_BODY_MEASUREMENTS", bodyMeasurements);
        FileUtil.save(context, "KEY_FILE_SYLLABUS_TEMPLATES_ALL_IDS", this.allTemplateIds);
        FileUtil.save(context, "KEY_FILE_SYLLABUS_TEMPLATES_NEW_IDS", this.newTemplateIds);
        FileUtil.save(context, "KEY_FILE_TP_HISTORY", planHistory);
    }

    /**
     * Replaces the first stored measurement on the same calendar day. A measurement for a new day
     * is not added, nothing happens when the list is null, and nothing is persisted here.
     */
    public void updateBodyMeasurements(BodyMeasurements bodyMeasurement) {
	    if(bodyMeasurements!=null) {
	        for(int i=0; i < bodyMeasurements.size(); i++) {
	            BodyMeasurements bm = bodyMeasurements.get(i);
	            if(TimeUtils.isSameDay(bm.getDate(), bodyMeasurement.getDate())) {
	                bodyMeasurements.set(i, bodyMeasurement);
                    break;
                }
            }
        }
    }

	/**
	 * One plan's finished template item ids, serialized through FileUtil under the history keys.
	 */
	static class TrainPlanHistory extends BaseBean {
		int planId;
		Set<Integer> finishedItems = new HashSet<Integer>();
		public Set<Integer> getFinishedItems() {
			return finishedItems;
		}
		public int getPlanId() {
			return planId;
		}
		public void setFinishedItems(Set<Integer> finishedItems) {
			this.finishedItems = finishedItems;
		}
		public void setPlanId(int planId) {
			this.planId = planId;
		}
	}

	/**
	 * Starts with plan id 0 and no items until initImpl loads a saved one or queryDefaultPlan
	 * resets it for a new plan.
	 */
	TrainPlanHistory planHistory = new TrainPlanHistory();
}
