/*
 * Keeps the app's movement library and structured trainings in memory, saves them to local files,
 * and refreshes them from the server through asynchronous actions whose results are passed on to
 * caller callbacks. One eagerly built instance holds a movement cache, the current user's training
 * list, a recommended list, a per-user list map and an id-indexed map of every training it has
 * seen. Loaders write into these structures and files, and getters read them back. initImpl
 * restores the files first; query methods then compare stored version strings to choose between a
 * synthetic success built from memory and a real fetch. Several flows chain requests, such as
 * fetching the movements a training uses before the caller hears back. Training durations and
 * download sizes are derived from the cached movements.
 */
package com.talrizo.core.business.movement;

import android.content.Context;
import android.text.TextUtils;

import com.talrizo.core.api.CachedAction;
import com.talrizo.core.api.PlainAction;
import com.talrizo.core.training.structured.AddStructuredTrainingAction;
import com.talrizo.core.training.structured.DeleteStructuredTrainingAction;
import com.talrizo.core.training.structured.FinishStTrainingAction;
import com.talrizo.core.training.structured.GetDefaultStructuredTrainingsAction;
import com.talrizo.core.training.structured.GetMovementByIdsAction;
import com.talrizo.core.training.structured.GetMovementsAction;
import com.talrizo.core.training.structured.GetStructuredTrainingsAction;
import com.talrizo.core.training.structured.LoadOldDriversAction;
import com.talrizo.core.training.structured.LoadStructuredTrainingsAction;
import com.talrizo.core.training.structured.StartStTrainingAction;
import com.talrizo.core.training.structured.UpdateStructuredTrainingAction;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.ProtocolUtil;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.data.StConfig;
import com.talrizo.core.bean.response.FeedResponseBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.FinishTrainingResponseBean;
import com.talrizo.core.bean.response.GetMovementsResponsebean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplateItem;
import com.talrizo.core.business.Cache;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.syllabus.SyllabusItem;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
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

public class MovementManager extends InitOnceBusiness {

    /**
     * Built in the static initializer, so the instance exists as soon as the class is loaded and
     * getInstance cannot return null.
     */
    private static final MovementManager INSTANCE;

    static {
        INSTANCE = new MovementManager();
    }

    /**
     * Fills a feed from a training for posting. A null feed is replaced by a new one. When st is
     * null, only the user, times, description and notes are set. stTime is the full duration in
     * milliseconds, with repeats and breaks, divided by 1000: 196000 ms becomes 196. The method
     * calls getId on the current user with no null check, so a user must be signed in.
     */
    public static final FeedBean getFeedBeanFromSt(final StructuredTrainingBean st, FeedBean feed, String stTitle, String stDesc, String stNote) {
        if (feed == null) feed = new FeedBean();
        if (st != null) {
            feed.setStId(st.getId());
            feed.setStructId((int) st.getId());
            feed.setStTitle(stTitle);;
            feed.setStTime((int) (MovementManager.getInstance().getTrainTotalTime(st, true, true) / 1000));

            Map<String, StructuredTrainingBean.MovPartCat> m = StructuredTrainingBean.filterMovs(st);
            List<StructuredTrainingBean.MovPartCat> list = new ArrayList<StructuredTrainingBean.MovPartCat>(m.values());
            // Orders parts by how many movements each holds, largest first: parts with 5, 2 and 3
            // movements come out as 5, 3, 2, so the joined stPart string leads with the main part.
            // Equal counts return 0, and Collections.sort is stable, so ties keep the order they
            // had in the map's values.
            Collections.sort(list, new Comparator<StructuredTrainingBean.MovPartCat>() {
                public int compare(StructuredTrainingBean.MovPartCat o1, StructuredTrainingBean.MovPartCat o2) {
                    int x = o2.movs.size();
                    int y = o1.movs.size();
                    return x < y ? -1 : (x == y ? 0 : 1);
                }
            });
            List<String> part = new ArrayList<String>();
            for (StructuredTrainingBean.MovPartCat mpc : list) {
                part.add(mpc.part);
            }
            feed.setStPart(TextUtils.join(",", part));
            // The summary text comes from StructuredTrainingBean.getDesc with a full-width comma
            // as the separator.
            feed.setStSummary(StructuredTrainingBean.getDesc(st, "，", true));
        }
        feed.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        // Both stamps mean "now": createTime as epoch milliseconds and updateTime as a Date.
        feed.setCreateTime(System.currentTimeMillis());
        feed.setUpdateTime(new Date());
        feed.setStDesc(stDesc);;
        feed.setStMatters(stNote);
        return feed;
    }

    public static final long[] getMovementInfos(List<MovementBean> movs) {
        return MovementBean.getMovementInfos(movs);
    }

    public static MovementManager getInstance() {
        return INSTANCE;
    }

    private int counter;

    /**
     * Movement library. initImpl replaces it whole when a stored copy loads; otherwise the query
     * methods change it in place. It is saved as one object under KEY_FILE_MOVEMENTS together with
     * a version string.
     */
    private MovementCache movementCache;

    /**
     * The current user's own trainings, with new additions put first. The list object is never
     * reassigned, so it also serves as the lock for every read and write of it, including from
     * DeleteStCallback; that is why the field is package-visible.
     */
    List<StructuredTrainingBean> myTrains;

    private List<StructuredTrainingBean> recommendTrains;

    /**
     * Id-to-training index fed by every loader: stored files, recommended trainings, my trainings,
     * syllabus trainings and trainings loaded by id. getSt reads it, and a later load of the same
     * id overwrites the earlier entry. Being a ConcurrentHashMap, it needs no extra lock while
     * network callbacks write to it.
     */
    private Map<Long, StructuredTrainingBean> trains;
    /**
     * Pages of old-driver trainings accumulated so far. It is volatile, so a PageResult assigned
     * inside a callback is visible to readers on other threads. It stays null until the first
     * successful page.
     */
    private volatile PageResult<StructuredTrainingBean> oldDrivers;


    /**
     * Playback settings. The default StConfig is replaced by the stored one in initImpl, and it is
     * written back only when storeConfig is called.
     */
    private StConfig config;

    /**
     * Other users' trainings keyed by user id, holding the list from the last successful
     * queryStructedTrainings call for that user.
     */
    private Map<Long, List<StructuredTrainingBean>> trainsByUserId;

    public MovementManager() {
        movementCache = new MovementCache();
        myTrains = new ArrayList<StructuredTrainingBean>();
        recommendTrains = new ArrayList<StructuredTrainingBean>();
        trains = new ConcurrentHashMap<Long, StructuredTrainingBean>();
        config = new StConfig();
        trainsByUserId = new ConcurrentHashMap<Long, List<StructuredTrainingBean>>();
    }

    /**
     * Passes 2 to GetMovementsAction. On success it puts the movements and their part and
     * instrument categories into the female half of the cache, then saves the whole cache under
     * the movement version currently reported by SystemConfigManager. The callback always runs,
     * with the raw bean, whether or not the request succeeded.
     */
    private void queryFemaleMovements(final Context context, final ActionTask.ResultCallback<GetMovementsResponsebean> callback) {
        GetMovementsAction action = new GetMovementsAction(context, 2);
        ActionTask.execute(action, GetMovementsResponsebean.class, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    movementCache.setMovFemale(bean.getMovements(), bean.getPartCats(), bean.getInstrumentCats());
                    storeMovements(context, SystemConfigManager.getInstance().getMovementVersion());
                }
                if (callback != null) callback.actionFinished(request, response, bean);
            }
        });

    }

    /**
     * Same flow as the female query, passing 1 and filling the male half. Both halves live in one
     * cache object, so each save writes both halves.
     */
    private void queryMaleMovements(final Context context, final ActionTask.ResultCallback<GetMovementsResponsebean> callback) {
        GetMovementsAction action = new GetMovementsAction(context, 1);
        ActionTask.execute(action, GetMovementsResponsebean.class, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    movementCache.setMovMale(bean.getMovements(), bean.getPartCats(), bean.getInstrumentCats());
                    storeMovements(context, SystemConfigManager.getInstance().getMovementVersion());
                }
                if (callback != null) callback.actionFinished(request, response, bean);
            }
        });
    }

    /**
     * A null or blank version keeps the version already on file. Merging extra movements therefore
     * does not change the version string that queryMovements compares against.
     */
    private void storeMovements(final Context context, String version) {
        if (version == null || version.trim().length() <= 0) {
            Cache.store(context, "KEY_FILE_MOVEMENTS", movementCache, Cache.getVersion(context, "KEY_FILE_MOVEMENTS"));
        } else {
            Cache.store(context, "KEY_FILE_MOVEMENTS", movementCache, version);
        }
    }

    /**
     * Writes the whole myTrains list. Every change meant to survive a restart is followed by this
     * call.
     */
    final void storeMyTrains(final Context context) {
        FileUtil.save(context, "KEY_FILE_MOVEMENTS_MY_TRAINS", myTrains);
    }

    private void storeRecommendSt(final Context context) {
        FileUtil.save(context, "KEY_FILE_ST_RECOMMEND", recommendTrains);
    }

    private void storeStSyllabus(final Context context, List<StructuredTrainingBean> sts) {
        FileUtil.save(context, "KEY_FILE_ST_SYLLABUS", sts);
    }

    /**
     * Clears only the user's trainings; the movement cache, the recommended list and the id index
     * stay in memory.
     */
    @Override
    public void release() {
        synchronized (myTrains) {
            myTrains.clear();
        }
    }

    /**
     * Restore order matters for the id index: syllabus trainings go in first, then recommended
     * trainings, then my trainings. When one id appears in more than one file, the my-trainings
     * copy wins. Any missing file leaves the constructor defaults in place.
     */
    @Override
    protected void initImpl(Context context) {
        MovementCache cache = Cache.loadObject(context, "KEY_FILE_MOVEMENTS", MovementCache.class);
        if (cache != null) {
            movementCache = cache;
        }
        List<StructuredTrainingBean> syllabusSts = FileUtil.loadList(context, "KEY_FILE_ST_SYLLABUS", StructuredTrainingBean.class);
        if (syllabusSts != null) {
            for (StructuredTrainingBean st : syllabusSts) {
                trains.put(st.getId(), st);
            }
        }
        List<StructuredTrainingBean> recommendSts = FileUtil.loadList(context, "KEY_FILE_ST_RECOMMEND", StructuredTrainingBean.class);
        // Only a non-empty stored list is taken. Otherwise recommendTrains stays empty, and
        // queryDefaultStructuredTrainings will then fetch from the server.
        if (recommendSts != null && recommendSts.size() > 0) {
            recommendTrains.clear();
            recommendTrains.addAll(recommendSts);
            for (StructuredTrainingBean st : recommendSts) {
                trains.put(st.getId(), st);
            }
        }
        List<StructuredTrainingBean> mySts = FileUtil.loadList(context, "KEY_FILE_MOVEMENTS_MY_TRAINS", StructuredTrainingBean.class);
        if (mySts != null) {
            myTrains.clear();
            for (StructuredTrainingBean st : mySts) {
                // Only trainings owned by the signed-in user enter myTrains, but the loop below
                // puts every stored training into the index. This calls getId on the current user,
                // so one must exist.
                if (st.getUserId() == ContextManager.getInstance().getCurrentUser().getId()) {
                    myTrains.add(st);
                }
            }
            for (StructuredTrainingBean st : mySts) {
                trains.put(st.getId(), st);
            }
        }
        StConfig stConfig = FileUtil.loadObject(context, "KEY_FILE_ST_CONFIG", StConfig.class);
        if (stConfig != null) {
            config = stConfig;
        }
    }

    public void resetCounter() {
        this.counter = 0;
    }

    public MovementCache getMovementCache() {
        return movementCache;
    }

    /** The movement library by part, read from the movement cache. */
    public MovementCatalog getCatalog() {
        // A new catalog wraps the current cache on each call, so a cache replaced by initImpl is
        // picked up by the next call.
        return new MovementCatalog(movementCache);
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Answers from memory only when the stored and current recommended-training version strings
     * are both non-blank and equal, and the list is non-empty; any other case fetches. Example:
     * stored "3", current "3" and 12 trainings in memory gives a status "1" response built on
     * CachedAction with no request. After a fresh install the stored value is null, so it fetches.
     */
    public void queryDefaultStructuredTrainings(
            final Context context,
            final ActionTask.ResultCallback<StructuredTrainingsResponseBean> callback) {
        String oldStLine = SimpleCache.getInstance().getString("KEYSC_S_RECOMMEND_ST_VERSION");
        String newStLine = SystemConfigManager.getInstance().getStVersion();

        if (!(newStLine != null && newStLine.trim().length() > 0 && oldStLine != null && oldStLine.trim().length() > 0 && newStLine.compareTo(oldStLine) == 0 && recommendTrains.size() > 0)) {
            ActionTask.execute(new GetDefaultStructuredTrainingsAction(context), StructuredTrainingsResponseBean.class, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        synchronized (recommendTrains) {
                            recommendTrains.clear();
                            recommendTrains.addAll(bean.getTrainings());
                        }

                        // Recommended trainings are also indexed by id so getSt can find them.
                        for (StructuredTrainingBean st : bean.getTrainings()) {
                            trains.put(st.getId(), st);
                        }
                        // The new version is saved only after a successful fetch, so a failed
                        // fetch is retried on the next call.
                        SimpleCache.getInstance().putString("KEYSC_S_RECOMMEND_ST_VERSION", newStLine);
                        SimpleCache.getInstance().save();

                        storeRecommendSt(context);

                        // Listeners are notified only when the list really changed; the cached
                        // path below posts nothing.
                        NotificationCenter.getInstance().notify("NOTIFICATION_RECOMMEND_ST_UPDATE", null);
                    }
                    if (callback != null) callback.actionFinished(request, response, bean);
                }
            });
        } else if (callback != null) {
            StructuredTrainingsResponseBean tran = new StructuredTrainingsResponseBean();
            tran.setTrainings(recommendTrains);
            tran.setStatus("1");
            callback.actionFinished(null, new CachedAction(), tran);
        }
    }

    /**
     * Refetches when either the male or the female movement id set is empty, the current version
     * is null, or it differs from the version stored with the cache file. The male half is fetched
     * first and the female half only after the male request finishes, whether it succeeded or not.
     * The caller receives the male request, response and bean; the female result is only stored.
     */
    public void queryMovements(final Context context, final ActionTask.ResultCallback<GetMovementsResponsebean> callback) {
        String version = SystemConfigManager.getInstance().getMovementVersion();
        String oldVersion = Cache.getVersion(context, "KEY_FILE_MOVEMENTS");
        if (movementCache.getMale().getMovIds().size() <= 0 || movementCache.getFemale().getMovIds().size() <= 0 || version == null || !version.equals(oldVersion)) {
            queryMaleMovements(context, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final GetMovementsResponsebean maleRespBean) {
                    queryFemaleMovements(context, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                        @Override
                        public void actionFinished(ActionRequest femaleRequest, ActionResponse femaleResponse, GetMovementsResponsebean bean) {
                            if (callback != null) callback.actionFinished(request, response, maleRespBean);
                        }
                    });
                }
            });
        } else if (callback != null) {
            // The cached answer carries every cached movement, but its part and instrument
            // categories come from the male half only.
            GetMovementsResponsebean tran = new GetMovementsResponsebean();
            tran.setStatus("1");
            tran.setMovements(movementCache.getValues());
            tran.setInstrumentCats(movementCache.getMale().getInstrumentCats());
            tran.setPartCats(movementCache.getMale().getPartCats());
            callback.actionFinished(null, new CachedAction(), tran);
        }

    }

    /**
     * Merges the returned movements into the cache and saves again under the version already on
     * file, so the check in queryMovements still matches afterwards. The callback runs whatever
     * the outcome.
     */
    public void queryMovementsByIds(final Context context, Collection<Long> movementIds, final ActionTask.ResultCallback<GetMovementsResponsebean> callback) {
        GetMovementByIdsAction action = new GetMovementByIdsAction(context, movementIds);
        ActionTask.execute(action, GetMovementsResponsebean.class, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    movementCache.putMovs(bean.getMovements());
                    storeMovements(context, Cache.getVersion(context, "KEY_FILE_MOVEMENTS"));
                }
                if (callback != null) callback.actionFinished(request, response, bean);
            }
        });

    }

    /**
     * With nobody logged in, it answers at once with a successful empty list and makes no request.
     */
    public void queryMyStructuredTraings(final Context context, final ActionTask.ResultCallback<StructuredTrainingsResponseBean> callback) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            if (callback != null) {
                StructuredTrainingsResponseBean tran = new StructuredTrainingsResponseBean();
                tran.setTrainings(new ArrayList<StructuredTrainingBean>());
                tran.setStatus("1");
                callback.actionFinished(null, new CachedAction(), tran);
            }
            return;
        }

        GetStructuredTrainingsAction action = new GetStructuredTrainingsAction(context, ContextManager.getInstance().getCurrentUser().getId(), false);
        ActionTask.execute(action, StructuredTrainingsResponseBean.class, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final StructuredTrainingsResponseBean bean) {
                if (ResponseBean.isSuccess(bean) && bean.getTrainings() != null) {

                    // Reorders the server list to match the order already held locally. Ids found
                    // in myTrains sort by their old index and come before new ids, and new ids
                    // keep the server's relative order because the sort is stable. Example: local
                    // [A, B] and server [C, B, A] give [A, B, C]. An exception thrown while
                    // sorting is swallowed, and the list is used as it then stands.
                    try {
                        final Map<Long, Integer> stIndex = new HashMap<Long, Integer>();
                        synchronized (myTrains) {
                            for (int i = 0; i < myTrains.size(); i++) {
                                stIndex.put(myTrains.get(i).getId(), i);
                            }
                        }
                        Collections.sort(bean.getTrainings(), new Comparator<StructuredTrainingBean>() {
                            public int compare(StructuredTrainingBean o1, StructuredTrainingBean o2) {
                                Integer m = stIndex.get(o1.getId());
                                Integer n = stIndex.get(o2.getId());
                                if (m != null && n != null) return m.compareTo(n);
                                if (m != null && n == null) return -1;
                                if (m == null && n != null) return 1;
                                return 0;
                            }
                        });
                    } catch (Exception e) {
                    }

                    // myTrains is rebuilt from scratch with only the current user's trainings, so
                    // trainings missing from the server response also disappear locally.
                    synchronized (myTrains) {
                        myTrains.clear();
                        for (StructuredTrainingBean st : bean.getTrainings()) {
                            if (st.getUserId() == ContextManager.getInstance().getCurrentUser().getId())
                                myTrains.add(st);
                        }
                    }

                    // Every returned training goes into the id index whoever owns it. Ones
                    // carrying user id 0 get the current user's id, provided someone is still
                    // logged in.
                    for (StructuredTrainingBean st : bean.getTrainings()) {
                        trains.put(st.getId(), st);
                        if (st.getUserId() == 0 && ContextManager.getInstance().isLoggedIn()) st.setUserId(ContextManager.getInstance().getCurrentUser().getId());
                    }

                    storeMyTrains(context);

                    // Reports straight away when the user has no trainings or the movement cache
                    // is not empty. Only when trainings exist and the cache is empty does a full
                    // movement query run first; the caller is then told once it finishes, whatever
                    // its result. Both paths post NOTIFICATION_MY_TRAINS_UPDATE and hand the
                    // caller the trainings response.
                    if (myTrains.size() <= 0 || movementCache.size() != 0) {
                        NotificationCenter.getInstance().notify("NOTIFICATION_MY_TRAINS_UPDATE", null);
                        if (callback != null) callback.actionFinished(request, response, bean);
                    } else {
                        queryMovements(context, new ActionTask.ResultCallback<GetMovementsResponsebean>() { // 一些MOV没有出现过，在缓存中找不到
                            @Override
                            public void actionFinished(ActionRequest movRequest, ActionResponse movResponse, GetMovementsResponsebean movBean) {
                                NotificationCenter.getInstance().notify("NOTIFICATION_MY_TRAINS_UPDATE", null);
                                if (callback != null) callback.actionFinished(request, response, bean);
                            }
                        });
                    }

                } else {
                    if (callback != null) callback.actionFinished(request, response, bean);
                }
            }
        });

    }

    /**
     * Collects training ids from template items whose URL matches the /stTraining protocol. A set
     * is used so duplicates collapse.
     */
    public void queryStForSyllabus(
            final Context context,
            TrainingPlanTemplate template,
            boolean userUpdate,
            ActionTask.ResultCallback<StructuredTrainingsResponseBean> callback) {
        Set<Long> stIds = new HashSet<Long>();

        for (TrainingPlanTemplateItem item : template.getItems()) {
            if (ProtocolUtil.isProtocolMatch(item.getUrl(), "/stTraining")) {
                stIds.add(ProtocolUtil.getStId(item.getUrl()));
            }
        }
        // The literal 0l boxes to a Long, so remove matches the boxed id in the set; items whose
        // URL yields 0 are never requested.
        stIds.remove(0l);

        queryStForSyllabus(context, stIds, userUpdate, callback);
    }

    /**
     * Same collection as the template overload, walking every task of every plan day.
     */
    public void queryStForSyllabus(
            final Context context,
            SyllabusPlan plan,
            boolean userUpdate,
            ActionTask.ResultCallback<StructuredTrainingsResponseBean> callback) {
        Set<Long> stIds = new HashSet<Long>();

        for (SyllabusPlanDay planDay : plan.getPlans()) {
            for (SyllabusItem item : planDay.getTasks()) {
                if (ProtocolUtil.isProtocolMatch(item.getLinkUrl(), "/stTraining")) {
                    stIds.add(ProtocolUtil.getStId(item.getLinkUrl()));
                }
            }
        }
        stIds.remove(0l);

        queryStForSyllabus(context, stIds, userUpdate, callback);
    }

    /**
     * Splits the ids into trainings already in the index and ids not yet known. With userUpdate,
     * every id is refetched and the server's list alone is saved as the syllabus file. Otherwise
     * only unknown ids are fetched; on success the response's trainings are replaced by the cached
     * ones plus the fetched ones, and that merged list is saved. Example: ids {5, 7, 9} with 5 and
     * 9 indexed requests only 7, and the caller gets the two cached trainings followed by 7's.
     */
    public void queryStForSyllabus(
            final Context context,
            Set<Long> stIds,
            boolean userUpdate,
            ActionTask.ResultCallback<StructuredTrainingsResponseBean> callback) {
        final List<StructuredTrainingBean> cached = new ArrayList<StructuredTrainingBean>();

        List<Long> newSts = new ArrayList<Long>();
        for (Long id : stIds) {
            StructuredTrainingBean st = getSt(id);
            if (st != null) {
                cached.add(st);
            } else {
                newSts.add(id);
            }
        }

        if (userUpdate) {
            queryStructedTrainings(context, stIds, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(
                        ActionRequest request,
                        ActionResponse response,
                        StructuredTrainingsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        storeStSyllabus(context, bean.getTrainings());
                    }
                    if (callback != null) callback.actionFinished(request, response, bean);
                }
            });
        } else {
            if (newSts.size() > 0) {
                queryStructedTrainings(
                        context,
                        newSts,
                        new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                            @Override
                            public void actionFinished(
                                    ActionRequest request,
                                    ActionResponse response,
                                    StructuredTrainingsResponseBean bean) {
                                if (ResponseBean.isSuccess(bean)) {
                                    if (bean.getTrainings() != null) {
                                        cached.addAll(bean.getTrainings());
                                    }
                                    bean.setTrainings(cached);
                                    storeStSyllabus(context, cached);
                                }
                                if (callback != null)
                                    callback.actionFinished(request, response, bean);
                            }
                        });
            } else if (callback != null) {
                StructuredTrainingsResponseBean tran = new StructuredTrainingsResponseBean();
                tran.setTrainings(cached);
                tran.setStatus("1");
                callback.actionFinished(null, new CachedAction(), tran);
            }
        }

    }

    /** The old drivers' trainings loaded so far, or null before the first page. */
    public PageResult<StructuredTrainingBean> getCachedOldDrivers() {
        // Returns the shared PageResult itself; a new one replaces it after each loaded page.
        return oldDrivers;
    }

    /**
     * Loads one page of the old drivers' trainings: page 0 starts the cached list again, a later
     * page extends it. Movements the trainings use and the cache lacks are fetched before the
     * caller is told.
     */
    public void loadOldDrivers(final Context context, final int pageIndex, final int pageSize, final ActionTask.ResultCallback<StructuredTrainingsResponseBean> callback) {
        ActionTask.execute(new LoadOldDriversAction(context, pageIndex, pageSize), StructuredTrainingsResponseBean.class, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest request, final ActionResponse response, final StructuredTrainingsResponseBean bean) {
                if (!ResponseBean.isSuccess(bean) || bean.getTrainings() == null) {
                    if (callback != null) callback.actionFinished(request, response, bean);
                    return;
                }
                List<StructuredTrainingBean> items = new ArrayList<StructuredTrainingBean>();
                // Page 0, or a missing earlier result, starts fresh. A later page is appended to
                // the items held: 20 held plus 10 new gives 30 items recorded under the new page
                // index.
                if (pageIndex > 0 && oldDrivers != null) items.addAll(oldDrivers.getItems());
                items.addAll(bean.getTrainings());
                // Whether more pages exist is decided by ResponseBean.hasMore from the server's
                // last flag, this page's trainings and pageSize.
                oldDrivers = PageResult.build(pageIndex, items, ResponseBean.hasMore(bean.isLast(), bean.getTrainings(), pageSize));

                // Movement ids used by this page that the cache lacks, made unique by a contains
                // check on the list. The movement request runs even when the list is empty, and
                // the caller receives the trainings response once it finishes, whatever its
                // result.
                List<Long> newIds = new ArrayList<Long>();
                for (StructuredTrainingBean st : bean.getTrainings()) {
                    for (StructuredTrainingItem item : st.getContentObj()) {
                        if (getCachedMovement(item.getmId()) == null && !newIds.contains(item.getmId())) newIds.add(item.getmId());
                    }
                }
                queryMovementsByIds(context, newIds, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                    @Override
                    public void actionFinished(ActionRequest movRequest, ActionResponse movResponse, GetMovementsResponsebean movBean) {
                        if (callback != null) callback.actionFinished(request, response, bean);
                    }
                });
            }
        });
    }

    /**
     * Loads trainings by id and indexes them, then gathers into a set every movement id their
     * contents use and requests the ones the cache lacks. The caller receives the trainings
     * response only after that movement request finishes, regardless of its outcome. A failed
     * response or a null training list goes straight to the caller.
     */
    public void queryStructedTrainings(
            final Context context,
            Collection<Long> stIds,
            final ActionTask.ResultCallback<StructuredTrainingsResponseBean> callback) {
        LoadStructuredTrainingsAction action = new LoadStructuredTrainingsAction(context, stIds);
        ActionTask.ResultCallback<StructuredTrainingsResponseBean> acb = new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
            @Override
            public void actionFinished(
                    ActionRequest request,
                    ActionResponse response,
                    final StructuredTrainingsResponseBean bean) {
                if (ResponseBean.isSuccess(bean) && bean.getTrainings() != null) {
                    for (StructuredTrainingBean st : bean.getTrainings()) {
                        trains.put(st.getId(), st);
                    }

                    Set<Long> ids = new HashSet<Long>();
                    for (StructuredTrainingBean st : bean.getTrainings()) {
                        for (StructuredTrainingItem item : st.getContentObj()) {
                            ids.add(item.getmId());
                        }
                    }
                    List<Long> newIds = new ArrayList<Long>();
                    for (Long id : ids) {
                        if (getCachedMovement(id) == null) newIds.add(id);
                    }

                    queryMovementsByIds(context, newIds, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                        @Override
                        public void actionFinished(ActionRequest movRequest, ActionResponse movResponse, GetMovementsResponsebean movBean) {
                            if (callback != null) callback.actionFinished(request, response, bean);
                        }
                    });
                } else {
                    if (callback != null) callback.actionFinished(request, response, bean);
                }

            }
        };

        ActionTask.execute(action, StructuredTrainingsResponseBean.class, acb);
    }

    /**
     * Returns null for ids the cache does not hold; the size and time methods below skip such
     * movements.
     */
    public MovementBean getCachedMovement(long movementId) {
        return movementCache.getMovement(movementId);
    }


    /**
     * Returns the live config object; changes made to it are saved only by storeConfig.
     */
    public StConfig getConfig() {
        return config;
    }

    /**
     * The action receives copy twice: as the boolean, and as the int 0 when copying or 1
     * otherwise. On success, the passed training object itself is updated with the server id, the
     * parent id, start status and the current user's id. It is then placed first in myTrains,
     * indexed and saved. On failure st is left untouched.
     */
    public void requestAddStructuredTraining(final Context context, final StructuredTrainingBean st, final Long parentId, boolean copy, ActionTask.ResultCallback<IdResponseBean> callback) {
        AddStructuredTrainingAction action = new AddStructuredTrainingAction(context, st.getTitle(), st.getCountDown(), st.getRepeat(), st.getContentObj(),
                parentId, copy ? 0 : 1, st.getDriverId(), copy);
        ActionTask.ResultCallback<IdResponseBean> acb = new ActionTask.ResultCallback<IdResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    st.setId(bean.getId());
                    st.setParentId(parentId);
                    st.setStatus(StructuredTrainingBean.STATUS_START);
                    st.setUserId(ContextManager.getInstance().getCurrentUser().getId());
                    synchronized (myTrains) {
                        myTrains.add(0, st);
                    }

                    trains.put(bean.getId(), st);

                    storeMyTrains(context);
                }
                if (callback != null) callback.actionFinished(request, response, bean);
            }
        };

        ActionTask.execute(action, IdResponseBean.class, acb);
    }

    /**
     * Sends an update action built from the driver id, the flag true, nickname and phone. No local
     * state changes, and the result is forwarded as is.
     */
    public void requestApplyOldDriver(final Context context, int driverId, String nickname, String phone, ActionTask.ResultCallback<ResponseBean> callback) {
        UpdateStructuredTrainingAction action = new UpdateStructuredTrainingAction(context, driverId, true, nickname, phone);
        ActionTask.ResultCallback<ResponseBean> acb = new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if (callback != null) callback.actionFinished(request, response, bean);
            }
        };
        ActionTask.execute(action, ResponseBean.class, acb);
    }

    /**
     * Looks only in the shared index, so it returns null for ids no loader has seen yet.
     */
    public StructuredTrainingBean getSt(long id) {
        return trains.get(id);
    }

    /**
     * Returns the first of my trainings whose parent id equals the given template id. The Long
     * parent is unboxed to compare with the int, and trainings with no parent are skipped.
     */
    public StructuredTrainingBean getMyTrainByTemplateId(int id) {
        synchronized (myTrains) {
            for (StructuredTrainingBean st : myTrains) {
                if (st.getParentId() != null && st.getParentId() == id) return st;
            }
        }
        return null;
    }

    /**
     * Snapshot taken under the lock, so later changes to myTrains do not alter it, though its
     * elements are the same training objects.
     */
    public List<StructuredTrainingBean> getMyTrainsCopy() {
        List<StructuredTrainingBean> sts = new ArrayList<StructuredTrainingBean>();
        synchronized (myTrains) {
            sts.addAll(myTrains);
        }
        return sts;
    }

    /**
     * Only trainings for which StructuredTrainingBean.isStart holds, copied under the lock.
     */
    public List<StructuredTrainingBean> getMyTrainsOnMain() {
        List<StructuredTrainingBean> sts = new ArrayList<StructuredTrainingBean>();
        synchronized (myTrains) {
            for (StructuredTrainingBean st : myTrains) {
                if (StructuredTrainingBean.isStart(st)) {
                    sts.add(st);
                }
            }
        }
        return sts;
    }

    /**
     * A training in the index with a non-zero parent id is deleted at once. Otherwise, if
     * FeedManager already reports it as published, the caller gets status "-10000" on a
     * PlainAction and no request is sent. Otherwise the user's published feeds are refreshed first
     * and the published check is repeated. A failed refresh is forwarded with the feeds response.
     * A training missing from the index takes the published checks.
     */
    public void requestDeleteSt(final Context context, final long sid, final ActionTask.ResultCallback<ResponseBean> callback) {
        final Runnable deleteRunnable = new DeleteStRunnable(this, context, sid, callback);

        final Runnable checkPublicAndDeleteRunnable = new Runnable() {
            public void run() {
                if (FeedManager.getInstance().isMyPublished(sid)) {
                    if (callback != null) {
                        ResponseBean bean = new ResponseBean();
                        bean.setStatus("-10000");
                        callback.actionFinished(null, new PlainAction(), bean);
                    }
                } else {
                    deleteRunnable.run();
                }
            }
        };

        StructuredTrainingBean st = getSt(sid);
        if (st != null && st.getParentId() != null && st.getParentId().longValue() != 0) {
            deleteRunnable.run();
        } else if (FeedManager.getInstance().isMyPublished(sid)) {
            if (callback != null) {
                ResponseBean bean = new ResponseBean();
                bean.setStatus("-10000");
                callback.actionFinished(null, new PlainAction(), bean);
            }
        } else {
            FeedManager.getInstance().queryMyPublishedStFeedInSquare(context, new ActionTask.ResultCallback<FeedsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        checkPublicAndDeleteRunnable.run();
                    } else {
                        if (callback != null) callback.actionFinished(request, response, bean);
                    }
                }
            });
        }

    }

    /**
     * On success, the training is stamped with the current user's id and replaces the entry with
     * the same id in myTrains; a training not already in the list is not added. It is then indexed
     * and saved. When feedWhenSquare is given, a feed rebuilt from the updated training, keeping
     * that feed's description and notes, is submitted, and the caller then receives the feed
     * submission's response instead of the update's.
     */
    public void requestUpdateStructuredTraining(final Context context, final StructuredTrainingBean st, final FeedBean feedWhenSquare, final ActionTask.ResultCallback<ResponseBean> callback) {
        UpdateStructuredTrainingAction action = new UpdateStructuredTrainingAction(context, st.getId(), st.getTitle(),
                st.getCountDown(), st.getContentObj(), st.getRepeat(), st.getStatus());
        ActionTask.ResultCallback<ResponseBean> acb = new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    st.setUserId(ContextManager.getInstance().getCurrentUser().getId());
                    synchronized (myTrains) {
                        for (int i = 0; i < myTrains.size(); i++) {
                            if (myTrains.get(i).getId() == st.getId()) {
                                myTrains.set(i, st);
                                break;
                            }
                        }
                    }

                    trains.put(st.getId(), st);

                    storeMyTrains(context);

                    if (feedWhenSquare != null) {
                        FeedBean feed = MovementManager.getFeedBeanFromSt(st, feedWhenSquare, st.getTitle(), feedWhenSquare.getStDesc(), feedWhenSquare.getStMatters());
                        FeedManager.getInstance().requestSubmitStSquareRequest(context, feed, new ActionTask.ResultCallback<FeedResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, FeedResponseBean bean) {
                                if (callback != null) callback.actionFinished(request, response, bean);
                            }
                        });
                    } else {
                        if (callback != null) callback.actionFinished(request, response, bean);
                    }
                } else {
                    if (callback != null) callback.actionFinished(request, response, bean);
                }
            }
        };
        ActionTask.execute(action, ResponseBean.class, acb);
    }

    /**
     * On success the new status is set on every myTrains entry with the same id and on the passed
     * object, which need not be the same instance, and then the list is saved. A failed request
     * changes nothing locally.
     */
    public void requestUpdateStructuredTrainingStatus(final Context context, final StructuredTrainingBean st, final int status, final ActionTask.ResultCallback<ResponseBean> callback) {
        UpdateStructuredTrainingAction action = new UpdateStructuredTrainingAction(context, st.getId(), status);
        ActionTask.ResultCallback<ResponseBean> acb = new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    synchronized (myTrains) {
                        for (StructuredTrainingBean stb : myTrains) {
                            if (stb.getId() == st.getId()) {
                                stb.setStatus(status);
                            }
                        }
                    }
                    st.setStatus(status);
                    storeMyTrains(context);
                }
                if (callback != null) callback.actionFinished(request, response, bean);
            }
        };
        ActionTask.execute(action, ResponseBean.class, acb);
    }

    public void search(String keyword, boolean extendKeywords, Callback2<List<MovementBean>> callback) {
        movementCache.search(keyword, false, callback);
    }

    /**
     * Narrows the cache search by part and instrument as well as keyword; results arrive through
     * the callback.
     */
    public void search(String keyword, String part, int instrument, boolean extendKeywords, Callback2<List<MovementBean>> callback) {
        movementCache.search(keyword, part, instrument, false, callback);
    }

    /**
     * Replaces the contents rather than the list object, so the lock and any reference returned by
     * getStTrains remain valid; a null argument leaves the list empty.
     */
    public void setMyTrains(List<StructuredTrainingBean> myTrains) {
        synchronized (this.myTrains) {
            this.myTrains.clear();
            if (myTrains != null) this.myTrains.addAll(myTrains);
        }
    }

    /**
     * Plan and item ids may be null for a training started outside a plan; the result is only
     * forwarded.
     */
    public void startTrain(final Context context, long stId, Integer syllPlanId, Integer syllPlanItemId, final ActionTask.ResultCallback<ResponseBean> callback) {
        StartStTrainingAction action = new StartStTrainingAction(context, stId, syllPlanId, syllPlanItemId);
        ActionTask.execute(action, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if (callback != null) callback.actionFinished(request, response, bean);
            }
        });
    }

    /**
     * The local history record is written before the request, so the plan history is updated even
     * if the finish request fails; any exception there is ignored. After the request, whatever its
     * result, when both plan and item ids are given the item is marked finished locally with the
     * returned user training id (null when there is no bean), the syllabus is saved and
     * NOTIFICATION_SYLLABUS_UPDATE is posted. Training stats are applied only on success with
     * stats present.
     */
    public void finishTrain(final Context context, long stId, int kcal, int costTime, final Integer planId, final Integer itemId, final ActionTask.ResultCallback<FinishTrainingResponseBean> callback) {

        try {
            UserTrainingHistoryBean his = new UserTrainingHistoryBean();
            his.setPlanId(planId);
            his.setPlanItemId(itemId);
            his.setCostTime(costTime);
            his.setKcal(kcal);
            his.setTrainType(UserTrainingHistoryBean.TRAIN_TYPE_STRUCTURED);
            TrainManager.getInstance().updateSyllabusHistory(context, his);
        } catch (Exception e) {
        }

        FinishStTrainingAction action = new FinishStTrainingAction(context, stId, kcal, costTime, planId, itemId);
        ActionTask.ResultCallback<FinishTrainingResponseBean> acb = new ActionTask.ResultCallback<FinishTrainingResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FinishTrainingResponseBean bean) {
                if (planId != null && itemId != null) {
                    SyllabusManager.getInstance().setPlanItemFinishedLocal(planId, itemId, (bean == null ? null : Long.valueOf(bean.getUserTrainingId())));
                    SyllabusManager.getInstance().store(context);
                    NotificationCenter.getInstance().notify("NOTIFICATION_SYLLABUS_UPDATE", null);
                }

                if (ResponseBean.isSuccess(bean) && bean.getTrainingStat() != null) {
                    ContextManager.getInstance().setCurrentUserTrainingState(bean.getTrainingStat());
                }
                if (callback != null) callback.actionFinished(request, response, bean);
            }
        };

        ActionTask.execute(action, FinishTrainingResponseBean.class, acb);
    }

    /**
     * Sums getDataSize over each item's cached movement; items whose movement is not cached add
     * nothing. Example: three items with sizes 100 and 200 and one uncached give 300.
     */
    public final long getTrainTotalSize(StructuredTrainingBean st) {
        long totalSize = 0;
        if (st != null && st.getContentObj() != null) {
            for (int i = 0; i < st.getContentObj().size(); i++) {
                StructuredTrainingItem item = st.getContentObj().get(i);
                MovementBean mov = MovementManager.getInstance().getCachedMovement(item.getmId());
                if (mov != null) {
                    totalSize += mov.getDataSize();
                }
            }
        }
        return totalSize;
    }

    /**
     * Per-item durations in milliseconds, in content order, only for cached movements of types 1
     * to 3, so the list can be shorter than the contents. Type 1 uses the item's time: 30 gives
     * 30000. Types 2 and 3 multiply the movement's cost time by the item's count: 3 times 10 gives
     * 30000. Type 0 or any other type adds nothing.
     */
    public final List<Long> getTrainStepTimes(final StructuredTrainingBean st) {
        List<Long> stepTimes = new ArrayList<Long>();
        if (st != null && st.getContentObj() != null) {
            for (int i = 0; i < st.getContentObj().size(); i++) {
                StructuredTrainingItem item = st.getContentObj().get(i);
                MovementBean mov = MovementManager.getInstance().getCachedMovement(item.getmId());
                if (mov != null) {
                    switch (mov.getType()) {
                        case 1:
                            stepTimes.add(item.getTime() * 1000l);
                            break;
                        case 2:
                        case 3:
                            stepTimes.add(mov.getCostTime() * 1000l * item.getCount());
                            break;
                        case 0:
                        default:
                            break;
                    }
                }
            }
        }
        return stepTimes;
    }

    /**
     * Returns 0 for a null training or empty contents. Example: item one is type 1 with time 30
     * and a 10 s break; item two is type 2 with cost 3, count 10 and a 20 s break; repeat is 2.
     * Steps give 60000, the per-item overhead adds 18000 for 78000, breaks add 30000 for 108000,
     * and the root step gives 108000 × 2 − 20000 = 196000 ms.
     */
    public final long getTrainTotalTime(StructuredTrainingBean st, boolean root, boolean incHalt) {
        if (st == null || st.getContentObj().size() == 0) return 0;

        long totalTime = 0;
        for (Long time : getTrainStepTimes(st)) {
            totalTime += time;
        }

        // 每个动作额外计 9 秒
        totalTime = totalTime + st.getContentObj().size() * 9000;

        if (incHalt) {
            for (StructuredTrainingItem item : st.getContentObj()) {
                totalTime += item.getBreakAfter() * 1000l;
            }
        }

        if (root) {
            // Repeats multiply the whole round, with a repeat below 1 treated as 1, and then the
            // last item's break is taken off once, since the final round ends on that item.
            totalTime = totalTime * Math.max(1, st.getRepeat()) - st.getContentObj().get(st.getContentObj().size() - 1).getBreakAfter() * 1000l;
        }
        return totalTime;
    }

    public final long[] getStInfos(StructuredTrainingBean st) {
        // Size first, then the full duration including repeats and breaks.
        return new long[]{getTrainTotalSize(st), getTrainTotalTime(st, true, true)};
    }

    public String getBgMusicPath(String musicName) {
        // Builds a WebView-style asset URL for a file under assets/audio/music.
        return "file:///android_asset/audio/music/" + musicName;
    }

    /**
     * Asset file names under audio/music; any exception from listing yields an empty list instead.
     */
    public List<String> getBgMusics(Context context) {
        try {
            return Arrays.asList(context.getAssets().list("audio/music"));
        } catch (Exception e) {
        }
        return new ArrayList<String>();
    }

    /**
     * Prefers the music name saved in the config, then the first bundled music file, then a fixed
     * path. Calls getName on the config's background music with no null check.
     */
    public String getDefaultMusicPath(Context context) {
        if (this.config.getBgMusic().getName() != null) {
            return getBgMusicPath(this.config.getBgMusic().getName());
        }
        List<String> units = getBgMusics(context);
        if (units.size() > 0) {
            return getBgMusicPath(units.get(0));
        } else {
            return "file://android_asset/audio/music/Main-High Intensity.mp3";
        }
    }

    public void storeConfig(Context context) {
        FileUtil.save(context, "KEY_FILE_ST_CONFIG", this.config);
    }

    /**
     * Snapshot under the recommended list's own lock; callers may change it freely.
     */
    public List<StructuredTrainingBean> getRecommendTrainsCopy() {
        List<StructuredTrainingBean> sts = new ArrayList<StructuredTrainingBean>();
        synchronized (recommendTrains) {
            sts.addAll(recommendTrains);
        }
        return sts;
    }

    public MovementBean getMovementByDataUrl(String url) {
        return movementCache.getMovementByDataUrl(url);
    }

    public MovementBean getMovementByDataName(String dataName) {
        return movementCache.getMovementByDataName(dataName);
    }

    /**
     * For the current user, the request goes through queryMyStructuredTraings, so myTrains is
     * updated and the active flag is not used. For anyone else, a successful response replaces
     * that user's entry in trainsByUserId.
     */
    public void queryStructedTrainings(
            final Context context,
            long userId,
            boolean active,
            final ActionTask.ResultCallback<StructuredTrainingsResponseBean> callback) {
        if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
            queryMyStructuredTraings(context, callback);
        } else {
            GetStructuredTrainingsAction action = new GetStructuredTrainingsAction(context, userId, active);
            ActionTask.execute(action, StructuredTrainingsResponseBean.class, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(
                        ActionRequest request,
                        ActionResponse response,
                        StructuredTrainingsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        trainsByUserId.put(userId, bean.getTrainings());
                    }
                    if (callback != null) callback.actionFinished(request, response, bean);
                }
            });

        }
    }

    /**
     * For the current user this returns the live myTrains list rather than a copy, so iterating it
     * while a callback rewrites it needs the myTrains lock. For other users it returns the last
     * cached list, or null if none was loaded.
     */
    public List<StructuredTrainingBean> getStTrains(long userId) {
        return userId == ContextManager.getInstance().getCurrentUser().getId() ? myTrains : trainsByUserId.get(userId);
    }

    /**
     * Carries the manager, context, training id and caller callback from requestDeleteSt to the
     * delete request and its result handler.
     */
    static class DeleteStRunnable implements Runnable {
        final MovementManager manager;
        final Context context;
        final long stid;
        final ActionTask.ResultCallback<ResponseBean> callback;

        public DeleteStRunnable(MovementManager manager, Context context, long stid, ActionTask.ResultCallback<ResponseBean> callback) {
            this.manager = manager;
            this.context = context;
            this.stid = stid;
            this.callback = callback;
        }

        public void run() {
            DeleteStructuredTrainingAction action = new DeleteStructuredTrainingAction(context, stid);
            ActionTask.ResultCallback<ResponseBean> ts = new DeleteStCallback(this);
            ActionTask.execute(action, ResponseBean.class, ts);
        }

        /**
         * On success, scans myTrains from the end, removes the first entry with the deleted id and
         * stops, then saves the list. The caller's callback runs in every case with the delete
         * response.
         */
        static class DeleteStCallback implements ActionTask.ResultCallback<ResponseBean> {
            final DeleteStRunnable runnable;

            public DeleteStCallback(DeleteStRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    synchronized (runnable.manager.myTrains) {
                        for (int i = runnable.manager.myTrains.size() - 1; i >= 0; i--) {
                            if (runnable.manager.myTrains.get(i).getId() == runnable.stid) {
                                runnable.manager.myTrains.remove(i);
                                break;
                            }
                        }
                    }
                    runnable.manager.storeMyTrains(runnable.context);
                }
                if (runnable.callback != null)
                    runnable.callback.actionFinished(request, response, bean);
            }
        }
    }


}
