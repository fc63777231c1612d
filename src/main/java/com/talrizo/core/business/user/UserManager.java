/*
 * Keeps the app's client-side picture of other users: user records, stats, follow and fan lists,
 * medals, nearby and recommended users, and the set of new fan ids. Most public methods run a
 * network action through ActionTask. Their callback first updates the matching in-memory cache,
 * then, for users, follows, new fans and recommendations, writes that collection to a file through
 * FileUtil, and only then hands the reply to the caller's callback. initImpl reads those four
 * files back once, so the keys used by the store methods and by initImpl must stay the same.
 * Requests about the signed-in user are routed to ContextManager, which holds that user's own
 * record, stats and medals. Follow and unfollow replies also change relation codes and counters in
 * place on the stat objects they are given.
 */
package com.talrizo.core.business.user;

import android.content.Context;

import com.talrizo.core.api.CachedAction;
import com.talrizo.core.api.user.medal.MedalAll;
import com.talrizo.core.api.user.medal.MedalShow;
import com.talrizo.core.action.social.LoadNearbyUsers;
import com.talrizo.core.action.social.LoadUserSnsProfile;
import com.talrizo.core.action.social.UserStatsByIds;
import com.talrizo.core.action.social.fans.LoadMoreFans;
import com.talrizo.core.action.social.fans.RefreshFans;
import com.talrizo.core.action.social.fans.RefreshNewFans;
import com.talrizo.core.action.social.follow.CancelFollow;
import com.talrizo.core.action.social.follow.Follow;
import com.talrizo.core.action.social.follow.LoadMoreFollows;
import com.talrizo.core.action.social.follow.LoadRecommendUsers;
import com.talrizo.core.action.social.follow.RefreshFollows;
import com.talrizo.core.h.j.user.LoadRecommendUsersAction;
import com.talrizo.core.h.j.user.SearchUsersAction;
import com.talrizo.core.auth.request.AddLabels;
import com.talrizo.core.auth.request.LoadAllLabelsRequest;
import com.talrizo.core.profile.LoadUserProfileAction;
import com.talrizo.core.api.user2.GetUserByIdsRequest;
import com.talrizo.core.api.user2.GetUserByMobileRequest;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.FollowBean;
import com.talrizo.core.bean.MedalBean;
import com.talrizo.core.bean.Ref;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.bean.response.CommunityStatResponseBean;
import com.talrizo.core.bean.response.FollowsResponseBean;
import com.talrizo.core.bean.response.LoadAllLabelsResponseBean;
import com.talrizo.core.bean.response.MedalsResponseBean;
import com.talrizo.core.bean.response.RecommandNearbyUserListResponseBean;
import com.talrizo.core.bean.response.RecommendUserBean;
import com.talrizo.core.bean.response.RecommendUserResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserLoactionBean;
import com.talrizo.core.bean.response.UserLocationsResponseBean;
import com.talrizo.core.bean.response.UserProfileResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.bean.response.UserSnsProfileResponseBean;
import com.talrizo.core.bean.response.UserStatResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.DualResultCallback;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Overrides isInitialized and initImpl from InitOnceBusiness. The caches below live as long as the
 * single instance; clearCaches empties only some of them.
 */
public class UserManager extends InitOnceBusiness {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same caches.
     */
    private final static UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    // ================= cache
    private UserCache userCache = new UserCache();
    /**
     * Stats of other users, keyed by user id; the signed-in user's stats are read from
     * ContextManager instead. Concurrent maps, so puts and gets from different threads do not
     * corrupt them.
     */
    private Map<Long, UserStatBean> userStats = new ConcurrentHashMap<Long, UserStatBean>();
    /**
     * Training stats of other users, filled only by loadUserProfile and kept in memory only.
     */
    private Map<Long, UserTrainingStatBean> userTrainingStats = new ConcurrentHashMap<Long, UserTrainingStatBean>();
    /**
     * Follow lists keyed by the user who follows; of these maps only this one is persisted. The
     * list objects are shared and changed in place by loadMoreFollows and requestCancelFollow.
     */
    private Map<Long, List<FollowBean>> follows = new ConcurrentHashMap<Long, List<FollowBean>>();
    /**
     * Fan lists keyed by the followed user, kept in memory only: refreshFans replaces a list and
     * loadMoreFans appends to it.
     */
    private Map<Long, List<FollowBean>> fans = new ConcurrentHashMap<Long, List<FollowBean>>();
    /**
     * Same LoadUserSnsProfile request parsed into two different beans: loadUserSnsProfile fills
     * this map and queryCommunityStat the next one.
     */
    private Map<Long, UserSnsProfileResponseBean> userSnsProfiles = new ConcurrentHashMap<Long, UserSnsProfileResponseBean>();
    private Map<Long, CommunityStatResponseBean> communityStats = new ConcurrentHashMap<Long, CommunityStatResponseBean>();
    /**
     * Replaced as a whole by each successful loadUserLocations; keyed by user id, so each user
     * appears once.
     */
    private Map<Long, UserLoactionBean> nearbyUserLocations = new ConcurrentHashMap<Long, UserLoactionBean>();
    /**
     * Plain ArrayList, not a concurrent one; loadRecommendUsers clears and refills it, and both
     * getRecommendUsersCopy methods build copies from it.
     */
    private List<RecommendUserBean> recommendUsers = new ArrayList<RecommendUserBean>();

    /**
     * Ids of fans not yet seen, new ones first after refreshNewFans; insertion order is kept and
     * duplicates are dropped. Writers lock on the set itself.
     */
    private LinkedHashSet<Long> newFanIds = new LinkedHashSet<Long>();
    /**
     * All medals per other user, set by queryMedals; the next map holds the shown subset from
     * queryMedalsShow. Both are memory only.
     */
    private Map<Long, List<MedalBean>> userMedals = new ConcurrentHashMap<Long, List<MedalBean>>();
    private Map<Long, List<MedalBean>> userMedalsShow = new ConcurrentHashMap<Long, List<MedalBean>>();
    // ================= caches end

    private void storeFollows(Context context) {
        // Saved under the key initImpl reads with loadMapWithListValue; if one side's key changes,
        // the saved follows are lost on the next start.
        FileUtil.save(context, "KEY_FILE_FOLLOWS", this.follows);
    }

    private void storeNewFans(Context context) {
        // Read back by initImpl with loadLinkedSet, which keeps the order of the ids.
        FileUtil.save(context, "KEY_FILE_NEW_FANS", this.newFanIds);
    }

    private void storeRecommendUsers(Context context) {
        // Read back by initImpl as a list of RecommendUserBean under the same key.
        FileUtil.save(context, "KEY_FILE_RECOMMEND_USERS", this.recommendUsers);
    }

    private void storeUsers(Context context) {
        // Writes the whole user cache each time, so callers batch their puts before calling it.
        FileUtil.save(context, "KEY_FILE_USERS", this.userCache);
    }

    /**
     * Passes the chosen label strings to AddLabels and forwards the reply unchanged; nothing is
     * cached.
     */
    public void addUserLoginLabels(Context context, Collection<String> file, final ActionTask.ResultCallback<ResponseBean> l) {
        ActionTask.execute(new AddLabels(context, file), ResponseBean.class, new ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (l != null) l.actionFinished(action, response, result);
            }
        });

    }

    /**
     * A null list is ignored. Otherwise each user is put into the cache and the file is written
     * once after the loop, not once per user.
     */
    public void cacheUserList(Context context, List<UserBean> us) {
        if (us == null) return;
        for (UserBean u : us) userCache.put(u);
        storeUsers(context);
    }


    /**
     * Set at the start of initImpl, before any file is read.
     */
    private boolean initialized;

    @Override
    protected boolean isInitialized() {
        return this.initialized;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initImpl(Context context) {
        // Set first, so isInitialized already reports true if a load below throws.
        this.initialized = true;

        UserCache cache = FileUtil.loadObject(context, "KEY_FILE_USERS", UserCache.class);
        userCache.set(cache);

        LinkedHashSet<Long> localList = FileUtil.loadLinkedSet(context, "KEY_FILE_NEW_FANS", Long.class);
        // A null load is skipped and leaves the collection as it was. These three collections are
        // merged with addAll or putAll, so items already in memory stay. Fans, stats, profiles,
        // medals and locations are not restored from files.
        if (localList != null) newFanIds.addAll(localList);

        List<RecommendUserBean> rList = FileUtil.loadList(context, "KEY_FILE_RECOMMEND_USERS", RecommendUserBean.class);
        if (rList != null) recommendUsers.addAll(rList);

        Map<Long, List<FollowBean>> map = FileUtil.loadMapWithListValue(context, "KEY_FILE_FOLLOWS", Long.class, FollowBean.class);
        if (map != null) follows.putAll(map);
    }

    /**
     * Answers from cache where it can and asks the server only for ids with no cached stat.
     * Example: ids [me, 8, 9] with 8 cached gives stats [mine, stat8] and a query for [9]; a
     * successful reply then carries [mine, stat8, stat9].
     */
    public void fetchUserStats(final Context context, Collection<Long> inuids, final ResultCallback<UserStatsResponseBean> callback) {
        final List<UserStatBean> stats = new ArrayList<UserStatBean>();
        final List<Long> uids = new ArrayList<Long>();

        if (inuids != null) {
            for (Long uid : inuids) {
                UserStatBean u;
                if (uid == ContextManager.getInstance().getCurrentUser().getId()) {
                    u = ContextManager.getInstance().getUserStat();
                } else {
                    u = getCachedUserState(uid);
                }
                if (u != null) {
                    stats.add(u);
                } else {
                    uids.add(uid);
                }
            }
        }
        // All ids were answered from cache, or none were given. A reply is built here with status
        // "1" and a CachedAction as the response, and the callback runs at once on the calling
        // thread with a null request.
        if (uids.size() == 0) {
            if (callback != null) {
                UserStatsResponseBean rs = new UserStatsResponseBean();
                rs.setUserStats(stats);
                rs.setStatus("1");
                callback.actionFinished(null, new CachedAction(), rs);
            }
            return;
        }

        queryUserStates(context, uids, new ResultCallback<UserStatsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, UserStatsResponseBean result) {
                // Only a full success puts the cached stats in front of the fetched ones.
                // Otherwise the server's result goes to the callback as it is, without the cached
                // entries.
                if (response.isSuccess() && result != null && result.isSuccess() && result.getUserStats() != null) {
                    stats.addAll(result.getUserStats());
                    result.setUserStats(stats);
                }
                if (callback != null) callback.actionFinished(action, response, result);
            }
        });
    }

    /**
     * Same split as fetchUserStats, for user records, and ids of 0 are skipped. The Boolean is
     * FALSE when every user came from cache and TRUE when a query was sent, whether or not it
     * worked. Example: ids [0, 5, 7] with 5 cached drops 0, starts with [u5], queries [7], and a
     * success gives [u5, u7] with TRUE. Cached users always come before fetched ones, so the input
     * order is not kept.
     */
    public void fetchUsers(Context context, Collection<Long> inuids, final DualResultCallback<List<UserBean>, Boolean> callback) {
        final List<UserBean> users = new ArrayList<UserBean>();
        final List<Long> uids = new ArrayList<Long>();

        if (inuids != null) {
            for (Long uid : inuids) {
                if (uid == 0) continue;
                UserBean u = getCachedUser(uid);
                if (u != null) {
                    users.add(u);
                } else {
                    uids.add(uid);
                }
            }
        }
        if (uids.size() == 0) {
            if (callback != null) {
                callback.actionFinished(null, new CachedAction(), users, Boolean.FALSE);
            }
            return;
        }

        // queryUsers has already put the fetched users into userCache before this callback runs.
        queryUsers(context, uids, new ResultCallback<UsersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, UsersResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess() && result.getUsers() != null) {
                    users.addAll(result.getUsers());
                }
                if (callback != null) callback.actionFinished(action, response, users, Boolean.TRUE);
            }
        });
    }

    public List<FollowBean> getCachedFans(long uid) {
        // Returns the list held in the map, not a copy, so a caller's changes show in the cache;
        // null if refreshFans never ran for this id.
        return fans.get(uid);
    }

    public List<FollowBean> getCachedFollows(long uid) {
        // Same as getCachedFans: the live follow list, or null if none was loaded or restored.
        return follows.get(uid);
    }

    /**
     * The signed-in user is always answered from ContextManager, so a userCache entry with that id
     * is never returned here.
     */
    public UserBean getCachedUser(long uid) {
        if (uid == ContextManager.getInstance().getCurrentUser().getId()) {
            return ContextManager.getInstance().getCurrentUser();
        }
        return userCache.get(uid);
    }

    public UserSnsProfileResponseBean getCachedUserSnsResponse(long uid) {
        return this.userSnsProfiles.get(uid);
    }

    public CommunityStatResponseBean getCachedCommunityStat(long uid) {
        return communityStats.get(uid);
    }

    /**
     * Same routing as getCachedUser: ContextManager for the signed-in user, userStats for anyone
     * else, null if never fetched.
     */
    public UserStatBean getCachedUserState(long uid) {
        if (uid == ContextManager.getInstance().getCurrentUser().getId()) {
            return ContextManager.getInstance().getUserStat();
        }
        return userStats.get(uid);
    }

    /**
     * Only loadUserProfile fills userTrainingStats, so for other users this stays null until their
     * profile is loaded.
     */
    public UserTrainingStatBean getCachedUserTrainingState(long uid) {
        if (uid == ContextManager.getInstance().getCurrentUser().getId()) {
            return ContextManager.getInstance().getUserTrainingStat();
        }
        return userTrainingStats.get(uid);
    }

    /**
     * Builds a new list from the current locations; the order is the map's iteration order, not
     * the server's.
     */
    public List<UserLoactionBean> getNearbyUsers() {
        List<UserLoactionBean> l = new ArrayList<UserLoactionBean>();
        for (Map.Entry<Long, UserLoactionBean> e : nearbyUserLocations.entrySet()) {
            l.add(e.getValue());
        }
        return l;
    }

    /**
     * Copies under the same lock that refreshNewFans and clearNewFans take, so the caller gets one
     * consistent snapshot.
     */
    public List<Long> getNewFansUsers() {
        synchronized (newFanIds) {
            return new ArrayList<Long>(newFanIds);
        }
    }

    /**
     * Keeps only recommendations of the given type; the list is new but holds the same bean
     * objects.
     */
    public List<RecommendUserBean> getRecommendUsersCopy(int type) {
        List<RecommendUserBean> cs = new ArrayList<RecommendUserBean>();
        for (RecommendUserBean i : recommendUsers) {
            if (i.getType() == type) {
                cs.add(i);
            }
        }
        return cs;
    }

    /**
     * The signed-in user's medals come from ContextManager; others come from what queryMedals
     * stored, or null if never fetched.
     */
    public List<MedalBean> getUserMedals(long uid) {
        if (uid == ContextManager.getInstance().getCurrentUser().getId()) {
            return ContextManager.getInstance().getAllMedals();
        }
        return this.userMedals.get(uid);
    }

    /**
     * Same routing for the shown subset: ContextManager's list for the signed-in user,
     * userMedalsShow for others.
     */
    public List<MedalBean> getUserMedalsShow(long uid) {
        if (uid == ContextManager.getInstance().getCurrentUser().getId()) {
            return ContextManager.getInstance().getMyMedals();
        }
        return this.userMedalsShow.get(uid);
    }

    /**
     * Appends a page to the fan list only if refreshFans already made one for this user; otherwise
     * the page only reaches the callback. Fans are never written to a file.
     */
    public void loadMoreFans(Context context, final long userId, long timestamp, int count, final ActionTask.ResultCallback<FollowsResponseBean> callback) {
        LoadMoreFans action = new LoadMoreFans(context, userId, timestamp, count);
        ActionTask.execute(action, FollowsResponseBean.class, new ActionTask.ResultCallback<FollowsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FollowsResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess() && result.getFollows() != null) {
                    List<FollowBean> followBeanList = getCachedFans(userId);
                    if (followBeanList != null) {
                        followBeanList.addAll(result.getFollows());
                    }

                    if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
                        UserStatBean stats = ContextManager.getInstance().getUserStat();
                        // Raises the signed-in user's fan count to at least the size of this page
                        // and never lowers it. Example: a count of 10 and a page of 20 gives 20; a
                        // page of 5 leaves 10.
                        if (stats != null && stats.getFansCount() < result.getFollows().size()) {
                            stats.setFansCount(result.getFollows().size());
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });

    }

    /**
     * Same as loadMoreFans for the follow list, except that the follows map is written to disk
     * after each successful page.
     */
    public void loadMoreFollows(final Context context, final long userId, final long timestamp, final int count, final ActionTask.ResultCallback<FollowsResponseBean> callback) {
        LoadMoreFollows action = new LoadMoreFollows(context, userId, timestamp, count);
        ActionTask.execute(action, FollowsResponseBean.class, new ResultCallback<FollowsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FollowsResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess() && result.getFollows() != null) {
                    List<FollowBean> followBeanList = getCachedFollows(userId);
                    if (followBeanList != null) {
                        followBeanList.addAll(result.getFollows());
                    }
                    // Saved even when there was no cached list to append to.
                    storeFollows(context);
                    if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
                        UserStatBean stats = ContextManager.getInstance().getUserStat();
                        if (stats != null && stats.getFollowCount() < result.getFollows().size()) {
                            stats.setFollowCount(result.getFollows().size());
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Runs LoadRecommendUsersAction for the given user ids and forwards the reply; nothing from it
     * is cached here.
     */
    public void loadRecommandNearbyUsers(Context context, Collection<Long> fromUserIds, final ActionTask.ResultCallback<RecommandNearbyUserListResponseBean> callback) {

        ActionTask.execute(new LoadRecommendUsersAction(context, fromUserIds), RecommandNearbyUserListResponseBean.class, new ActionTask.ResultCallback<RecommandNearbyUserListResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, RecommandNearbyUserListResponseBean result) {
                if (response.isSuccess() && ResponseBean.isSuccess(result)) {
                    result.getRecommendUsers();
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });


    }

    /**
     * Replaces the whole recommendation list on success and saves it; a failed reply leaves the
     * old list and file as they were.
     */
    public void loadRecommendUsers(final Context context, int recommendCount, final ActionTask.ResultCallback<RecommendUserResponseBean> callback) {
        LoadRecommendUsers action = new LoadRecommendUsers(context, recommendCount);
        ActionTask.execute(action, RecommendUserResponseBean.class, new ActionTask.ResultCallback<RecommendUserResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, RecommendUserResponseBean result) {
                if (response.isSuccess() && ResponseBean.isSuccess(result) && result.getRecommendUsers() != null) {
                    recommendUsers.clear();
                    recommendUsers.addAll(result.getRecommendUsers());
                    storeRecommendUsers(context);
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Fetches locations near a point, then makes sure each located user has a cached record and
     * stat before answering. The callback gets the location result when nothing needs fetching,
     * otherwise the reply of the sub-query that finishes last.
     */
    public void loadUserLocations(final Context context, float longitude, float latitude, final ActionTask.ResultCallback<ResponseBean> callback) {
        ActionTask.execute(new LoadNearbyUsers(context, longitude, latitude), UserLocationsResponseBean.class, new ActionTask.ResultCallback<UserLocationsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final UserLocationsResponseBean result) {
                if (response.isSuccess() && ResponseBean.isSuccess(result) && result.getUserLocations() != null) {
                    // Locations from an earlier call are dropped before the new ones are added.
                    nearbyUserLocations.clear();
                    List<Long> ups = new ArrayList<Long>();
                    List<Long> uss = new ArrayList<Long>();
                    for (int i = 0; i < result.getUserLocations().size(); i++) {
                        UserLoactionBean ub = result.getUserLocations().get(i);
                        nearbyUserLocations.put(ub.getUserId(), ub);
                        // The lookups use getCachedUser and getCachedUserState, so the signed-in
                        // user never counts as missing. One id can land in both lists.
                        if (UserManager.getInstance().getCachedUser(ub.getUserId()) == null) ups.add(ub.getUserId());
                        if (UserManager.getInstance().getCachedUserState(ub.getUserId()) == null) uss.add(ub.getUserId());
                    }
                    // counts outstanding sub-queries; the callback fires once all have finished
                    final Ref<Integer> pending = new Ref<Integer>();
                    pending.setValue(0);

                    if (ups.size() > 0) {
                        synchronized (pending) {
                            pending.setValue(pending.getValue() + 1);
                        }
                        UserManager.getInstance().queryUsers(context, ups, new ResultCallback<UsersResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest action, ActionResponse response, UsersResponseBean result) {
                                // Every reply lowers the count, even a failed one. The reply
                                // that brings the count to zero invokes the callback, passing
                                // its own result.
                                boolean success;
                                synchronized (pending) {
                                    pending.setValue(pending.getValue() - 1);
                                    success = (pending.getValue() == 0);
                                }
                                if (success) {
                                    if (callback != null) callback.actionFinished(action, response, result);
                                }
                            }
                        });
                    }

                    if (uss.size() > 0) {
                        synchronized (pending) {
                            pending.setValue(pending.getValue() + 1);
                        }
                        UserManager.getInstance().queryUserStates(context, uss, new ResultCallback<UserStatsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest action, ActionResponse response, UserStatsResponseBean result) {
                                boolean success;
                                synchronized (pending) {
                                    pending.setValue(pending.getValue() - 1);
                                    success = (pending.getValue() == 0);
                                }
                                if (success) {
                                    if (callback != null) callback.actionFinished(action, response, result);
                                }
                            }
                        });
                    }

                    // Zero here means no sub-query is outstanding, for example when every user and
                    // stat was already cached. The callback then gets the location result
                    // directly. Example: 4 locations, 2 users and 1 stat missing gives a count of
                    // 2, and the second reply fires the callback.
                    boolean finished;
                    synchronized (pending) {
                        finished = (pending.getValue() == 0);
                    }
                    if (finished) {
                        if (callback != null) {
                            callback.actionFinished(action, response, result);
                        }
                    }
                } else {
                    // Failed reply or no location list: the old locations stay and the callback
                    // gets this reply directly.
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });
    }

    /**
     * On success caches the user record and, if present, the training stat under the requested id,
     * then writes the user cache; training stats stay in memory only.
     */
    public void loadUserProfile(final Context context, final long userId, final ActionTask.ResultCallback<UserProfileResponseBean> callback) {
        ActionTask.ResultCallback c = new ActionTask.ResultCallback<UserProfileResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, UserProfileResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    userCache.put(result.getUser());
                    if (result.getStat() != null) {
                        userTrainingStats.put(userId, result.getStat());
                    }
                    storeUsers(context);
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        };
        LoadUserProfileAction action = new LoadUserProfileAction(context, userId);
        ActionTask.execute(action, UserProfileResponseBean.class, c);
    }

    /**
     * Caches the sns profile in memory under the requested id on success; the callback runs in
     * every case.
     */
    public void loadUserSnsProfile(final Context context, final long fromUserId, final ActionTask.ResultCallback<UserSnsProfileResponseBean> callback) {
        LoadUserSnsProfile action = new LoadUserSnsProfile(context, fromUserId);
        ActionTask.execute(action, UserSnsProfileResponseBean.class, new ActionTask.ResultCallback<UserSnsProfileResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, UserSnsProfileResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    userSnsProfiles.put(fromUserId, result);
                }
                if (callback != null) callback.actionFinished(action, response, result);
            }
        });
    }

    /**
     * The older profile screen's view of the same sns profile: the counts and the first feeds, topics
     * and infos. Cached only on success, in memory, under the requested id.
     */
    public void queryCommunityStat(Context context, final long userId, final ActionTask.ResultCallback<CommunityStatResponseBean> callback) {
        ActionTask.execute(new LoadUserSnsProfile(context, userId), CommunityStatResponseBean.class, new ActionTask.ResultCallback<CommunityStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, CommunityStatResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    communityStats.put(userId, result);
                }
                if (callback != null) callback.actionFinished(action, response, result);
            }
        });
    }

    /**
     * For the signed-in user the whole request, callback included, is handed to ContextManager;
     * for others the medal list goes into userMedals on success.
     */
    public void queryMedals(Context context, final long targetUserId, final ActionTask.ResultCallback<MedalsResponseBean> callback) {
        if (targetUserId == ContextManager.getInstance().getCurrentUser().getId()) {
            ContextManager.getInstance().queryMedals(context, callback);
        } else {
            ActionTask.execute(new MedalAll(context, targetUserId), MedalsResponseBean.class, new ActionTask.ResultCallback<MedalsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse response, MedalsResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        userMedals.put(targetUserId, result.getMedalList());
                    }
                    if (callback != null) callback.actionFinished(action, response, result);
                }
            });

        }
    }

    /**
     * Same split as queryMedals, for the shown medals kept in userMedalsShow.
     */
    public void queryMedalsShow(Context context, final long targetUserId, final ActionTask.ResultCallback<MedalsResponseBean> callback) {
        if (targetUserId == ContextManager.getInstance().getCurrentUser().getId()) {
            ContextManager.getInstance().queryMedalsShow(context, callback);
        } else {
            ActionTask.execute(new MedalShow(context, targetUserId), MedalsResponseBean.class, new ActionTask.ResultCallback<MedalsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse response, MedalsResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        userMedalsShow.put(targetUserId, result.getMedalList());
                    }
                    if (callback != null) callback.actionFinished(action, response, result);
                }
            });

        }
    }

    /**
     * Caches and saves the user whenever the reply holds one; the reply's status is not checked.
     */
    public void queryUserByMobile(final Context context, String mobile, final ActionTask.ResultCallback<UserResponseBean> callback) {
        GetUserByMobileRequest action = new GetUserByMobileRequest(context, mobile);
        ActionTask.execute(action, UserResponseBean.class, new ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, UserResponseBean result) {
                if (result != null && result.getUser() != null) {
                    userCache.put(result.getUser());
                    storeUsers(context);
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * One search page from start with pageSize items; every user found is cached and the user file
     * rewritten.
     */
    public void queryUserLoadMore(final Context context, String key, int start, int pageSize, final ActionTask.ResultCallback<UsersResponseBean> callback) {
        ActionTask.execute(new SearchUsersAction(context, key, start, pageSize), UsersResponseBean.class, new ResultCallback<UsersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, UsersResponseBean result) {
                if (result != null && result.isSuccess() && result.getUsers() != null) {
                    for (UserBean u : result.getUsers()) {
                        userCache.put(u);
                    }
                    storeUsers(context);
                }
                if (callback != null) callback.actionFinished(action, response, result);
            }
        });
    }

    /**
     * Forwards the list of all labels; nothing is cached.
     */
    public void queryUserLoginLabels(Context context, final ResultCallback<LoadAllLabelsResponseBean> callback) {
        ActionTask.execute(new LoadAllLabelsRequest(context), LoadAllLabelsResponseBean.class, new ResultCallback<LoadAllLabelsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, LoadAllLabelsResponseBean result) {
                if (callback != null) callback.actionFinished(action, response, result);
            }
        });
    }

    /**
     * First page of the same search as queryUserLoadMore: start is always 0.
     */
    public void queryUserRefresh(final Context context, String key, int pageSize, final ActionTask.ResultCallback<UsersResponseBean> callback) {
        ActionTask.execute(new SearchUsersAction(context, key, 0, pageSize), UsersResponseBean.class, new ResultCallback<UsersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, UsersResponseBean result) {
                if (result != null && result.isSuccess() && result.getUsers() != null) {
                    for (UserBean u : result.getUsers()) {
                        userCache.put(u);
                    }
                    storeUsers(context);
                }
                if (callback != null) callback.actionFinished(action, response, result);
            }
        });
    }

    /**
     * Each stat is stored under the userId it carries, not under the ids asked for. Ids the server
     * leaves out get no entry, so getCachedUserState keeps returning null for them.
     */
    public void queryUserStates(Context context, Collection<Long> uids, final ActionTask.ResultCallback<UserStatsResponseBean> callback) {
        UserStatsByIds action = new UserStatsByIds(context, uids);
        ActionTask.execute(action, UserStatsResponseBean.class, new ActionTask.ResultCallback<UserStatsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, UserStatsResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess() && result.getUserStats() != null) {
                    List<UserStatBean> l = result.getUserStats();
                    for (UserStatBean u : l) {
                        userStats.put(u.getUserId(), u);
                    }
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Puts the fetched users into userCache on success, then writes the user file after every
     * reply, failed ones too, before calling back.
     */
    public void queryUsers(final Context context, Collection<Long> uids, final ActionTask.ResultCallback<UsersResponseBean> callback) {
        GetUserByIdsRequest request = new GetUserByIdsRequest(context, uids);
        ActionTask.execute(request, UsersResponseBean.class, new ActionTask.ResultCallback<UsersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, UsersResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess() && result.getUsers() != null) {
                    for (UserBean u : result.getUsers()) {
                        userCache.put(u);
                    }
                }
                storeUsers(context);
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Replaces this user's fan list with the first page (memory only) and raises the signed-in
     * user's fan count to at least its size.
     */
    public void refreshFans(Context context, final long userId, int recommendCount, final ActionTask.ResultCallback<FollowsResponseBean> callback) {
        RefreshFans action = new RefreshFans(context, userId, recommendCount);
        ActionTask.execute(action, FollowsResponseBean.class, new ActionTask.ResultCallback<FollowsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FollowsResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess() && result.getFollows() != null) {
                    fans.put(userId, result.getFollows());


                    if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
                        UserStatBean stats = ContextManager.getInstance().getUserStat();
                        if (stats != null && stats.getFansCount() < result.getFollows().size()) {
                            stats.setFansCount(result.getFollows().size());
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Replaces and saves the follow list; the follow count is raised by the same rule as in
     * loadMoreFollows.
     */
    public void refreshFollows(final Context context, final long userId, int recommendCount, final ActionTask.ResultCallback<FollowsResponseBean> callback) {
        RefreshFollows action = new RefreshFollows(context, userId, recommendCount);
        ActionTask.execute(action, FollowsResponseBean.class, new ActionTask.ResultCallback<FollowsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FollowsResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess() && result.getFollows() != null) {
                    follows.put(userId, result.getFollows());
                    storeFollows(context);

                    if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
                        UserStatBean stats = ContextManager.getInstance().getUserStat();
                        if (stats != null && stats.getFollowCount() < result.getFollows().size()) {
                            stats.setFollowCount(result.getFollows().size());
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Merges new fan ids so the new ones come first. Example: stored {3, 4} and a reply with fans
     * 4 and 9 gives fresh [4, 9, 3, 4], which the set keeps as {4, 9, 3}.
     */
    public void refreshNewFans(final Context context, final ActionTask.ResultCallback<FollowsResponseBean> callback) {
        RefreshNewFans action = new RefreshNewFans(context);
        ActionTask.execute(action, FollowsResponseBean.class, new ActionTask.ResultCallback<FollowsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FollowsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    List<Long> fresh = new ArrayList<Long>();
                    if (result.getFollows() != null) {
                        for (FollowBean f : result.getFollows()) {
                            fresh.add(f.getFromUserId());
                        }
                    }
                    // The lock is held over the read, clear and refill, so readers that take the
                    // same lock never see the set half rebuilt.
                    synchronized (newFanIds) {
                        fresh.addAll(newFanIds);
                        newFanIds.clear();
                        newFanIds.addAll(fresh);
                    }
                    storeNewFans(context);
                    // The new-message notification fires only when the reply held at least one
                    // fan; anything notify throws is dropped so the caller's callback still runs.
                    if (result.getFollows() != null && result.getFollows().size() > 0) {
                        try {
                            NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_NEW", null);
                        } catch (Exception e) {
                        }
                    }
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }

            }
        });
    }

    /**
     * On success the stat object passed in is changed in place: relation code 3 becomes 2, 1
     * becomes 0, other codes stay, and the fan count drops by one but not below 0.
     */
    public void requestCancelFollow(final Context context, final UserStatBean stat, final ActionTask.ResultCallback<ResponseBean> callback) {
        CancelFollow request = new CancelFollow(context, stat.getUserId());
        ActionTask.execute(request, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    if (stat.getRelation() == 3) {
                        stat.setRelation(2);
                    } else if (stat.getRelation() == 1) {
                        stat.setRelation(0);
                    }
                    stat.setFansCount(Math.max(stat.getFansCount() - 1, 0));

                    // Removes the first follow from the signed-in user to this user, first from
                    // the target's fan list and then from the signed-in user's follow list. At
                    // most one entry goes from each, and exceptions during removal are swallowed.
                    List<FollowBean> fs = getCachedFans(stat.getUserId());
                    if (fs != null) {
                        try {
                            for (int i = 0; i < fs.size(); i++) {
                                FollowBean f = fs.get(i);
                                if (f.getFromUserId() == ContextManager.getInstance().getCurrentUser().getId() && f.getToUserId() == stat.getUserId()) {
                                    fs.remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    fs = getCachedFollows(ContextManager.getInstance().getCurrentUser().getId());
                    if (fs != null) {
                        try {
                            for (int i = 0; i < fs.size(); i++) {
                                FollowBean f = fs.get(i);
                                if (f.getFromUserId() == ContextManager.getInstance().getCurrentUser().getId() && f.getToUserId() == stat.getUserId()) {
                                    fs.remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }

                    }

                    // The signed-in user's follow count is lowered, not below 0, and saved through
                    // ContextManager before the follow-update notification goes out.
                    UserStatBean myStats = ContextManager.getInstance().getUserStat();
                    if (myStats != null) {
                        myStats.setFollowCount(Math.max(myStats.getFollowCount() - 1, 0));
                        {
                            ContextManager.getInstance().storeUserState(context);
                        }
                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_FOLLOW_UPDATE", null);
                }
                if (callback != null) callback.actionFinished(action, response, result);
            }
        });
    }

    /**
     * Reverse of requestCancelFollow: relation 0 becomes 1 and 2 becomes 3, and the fan count
     * rises by one. If the target's fans are cached, a new FollowBean stamped with the current
     * time is added.
     */
    public void requestFollowUser(final Context context, final UserStatBean stat, final ActionTask.ResultCallback<ResponseBean> callback) {
        Follow request = new Follow(context, Long.valueOf(stat.getUserId()));
        ActionTask.execute(request, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    if (stat.getRelation() == 0) {
                        stat.setRelation(1);
                    } else if (stat.getRelation() == 2) {
                        stat.setRelation(3);
                    }
                    stat.setFansCount(stat.getFansCount() + 1);

                    List<FollowBean> fs = getCachedFans(stat.getUserId());
                    if (fs != null) {
                        FollowBean e = new FollowBean();
                        e.setCreateTime(System.currentTimeMillis());
                        e.setFromUserId(ContextManager.getInstance().getCurrentUser().getId());
                        e.setToUserId(stat.getUserId());
                        fs.add(e);
                    }

                    // The signed-in user's follow count rises by one and is saved before observers
                    // get NOTIFICATION_FOLLOW_UPDATE.
                    UserStatBean myStats = ContextManager.getInstance().getUserStat();
                    if (myStats != null) {
                        myStats.setFollowCount(myStats.getFollowCount() + 1);
                        {
                            ContextManager.getInstance().storeUserState(context);
                        }
                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_FOLLOW_UPDATE", null);
                }
                if (callback != null) callback.actionFinished(action, response, result);
            }
        });
    }

    /**
     * Follows several users in one request. On success only the relation codes of stats already
     * cached change (0 to 1, 2 to 3); counts and lists stay as they are.
     */
    public void requestFollowUsers(Context context, final List<Long> ids, final ActionTask.ResultCallback<ResponseBean> callback) {
        Follow request = new Follow(context, ids);
        ActionTask.execute(request, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    for (Long uid : ids) {
                        UserStatBean stat = getCachedUserState(uid);
                        if (stat == null) continue;
                        if (stat.getRelation() == 0) {
                            stat.setRelation(1);
                        } else if (stat.getRelation() == 2) {
                            stat.setRelation(3);
                        }
                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_FOLLOW_UPDATE", null);
                }
                if (callback != null) callback.actionFinished(action, response, result);
            }
        });
    }

    /**
     * The signed-in user's stat is refreshed through ContextManager. For anyone else the batch
     * stat query runs with one id, and its first stat, if there is one, is wrapped in a
     * UserStatResponseBean.
     */
    public void requestUserState(final Context context, final long uid, final ActionTask.ResultCallback<UserStatResponseBean> callback) {
        if (ContextManager.getInstance().getCurrentUser().getId() == uid) {
            ContextManager.getInstance().updateUserState(context, callback);
        } else {
            queryUserStates(context, Arrays.asList(uid), new ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse response, UserStatsResponseBean result) {
                    UserStatResponseBean statResponseBean = new UserStatResponseBean();
                    if (response.isSuccess() && result != null && result.getUserStats() != null && result.getUserStats().size() > 0) {
                        statResponseBean.setUserStat(result.getUserStats().get(0));
                    }
                    // Status and message are copied whenever there is a result, so a failed reply
                    // reaches the callback with its status but no stat.
                    if (result != null) {
                        statResponseBean.setStatus(result.getStatus());
                        statResponseBean.setMessage(result.getMessage());
                    }
                    if (callback != null) callback.actionFinished(action, response, statResponseBean);
                }
            });
        }
    }

    /**
     * Empties only the memory caches listed below; userCache, profiles, medals and locations stay,
     * and no file is rewritten.
     */
    public void clearCaches() {
        this.fans.clear();
        this.userStats.clear();
        this.userTrainingStats.clear();
        this.follows.clear();
        this.fans.clear();
        this.newFanIds.clear();
        this.recommendUsers.clear();
    }

    /**
     * Gathers the ids of the other users in the signed-in user's cached follows and fans, leaving
     * out the user's own id, and passes them with the keyword to userCache.searchAll. When no one
     * is logged in the id list is empty. An id appears twice when that user is both a follow and a
     * fan.
     */
    public List<UserBean> searchAll(String keyword) {
        List<Long> ids = new LinkedList<Long>();
        if (ContextManager.getInstance().isLoggedIn()) {
            long userId = ContextManager.getInstance().getCurrentUser().getId();
            List<FollowBean> fbs = this.getCachedFollows(userId);
            if (fbs != null && fbs.size() > 0) {
                for (FollowBean fb : fbs) {
                    if (fb.getFromUserId() != userId) ids.add(fb.getFromUserId());
                    if (fb.getToUserId() != userId) ids.add(fb.getToUserId());
                }
            }
            fbs = this.getCachedFans(userId);
            if (fbs != null && fbs.size() > 0) {
                for (FollowBean fb : fbs) {
                    if (fb.getFromUserId() != userId) ids.add(fb.getFromUserId());
                    if (fb.getToUserId() != userId) ids.add(fb.getToUserId());
                }
            }
        }
        return userCache.searchAll(keyword, ids);
    }

    /**
     * Size of the unseen-fans set, which clearNewFans sets back to zero.
     */
    public int getNewFansCount() {
        return newFanIds.size();
    }

    /**
     * Clears the set in memory at once and notifies. The now empty set is written on a background
     * thread with the application context, so the caller does not wait for the file.
     */
    public void clearNewFans() {
        synchronized (newFanIds) {
            newFanIds.clear();
        }
        NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_READ", null);
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                storeNewFans(AppManager.getInstance().getAppContext());
            }
        });
    }

    /**
     * Copies the whole list, then, when asked, removes users whose cached stat
     * UserStatBean.isFollowed accepts. The loop runs backwards so a removal does not shift indices
     * still to be checked.
     */
    public List<RecommendUserBean> getRecommendUsersCopy(boolean excludeFollowed) {
        List<RecommendUserBean> cs = new ArrayList<RecommendUserBean>(recommendUsers);
        if (excludeFollowed) {
            for (int i = cs.size() - 1; i >= 0; i--) {
                RecommendUserBean u = cs.get(i);
                if (UserStatBean.isFollowed(UserManager.getInstance().getCachedUserState(u.getUserId()))) {
                    cs.remove(i);
                }
            }
        }
        return cs;
    }

    /**
     * Adapter over the two-result fetchUsers that drops the flag telling whether a query was sent.
     */
    public void fetchUsers(Context context, Collection<Long> uids, final ActionTask.ResultCallback<List<UserBean>> callback) {
        fetchUsers(context, uids, new ActionTask.DualResultCallback<List<UserBean>, Boolean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, List<UserBean> userBeanList, Boolean isChanged) {
                if (callback != null) callback.actionFinished(action, response, userBeanList);
            }
        });
    }

}
