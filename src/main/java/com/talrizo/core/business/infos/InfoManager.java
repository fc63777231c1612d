/*
 * Keeps one shared, in-memory cache of articles, their comments and statistics, favourites, praise
 * state, recommendation lists and hot search keys, and fronts the network actions that fill it.
 * Most query and request methods follow one pattern: build an action, run it with
 * ActionTask.execute, update the cached fields or maps on success, sometimes save them through
 * FileUtil or post a NotificationCenter event, then forward the result to the caller's callback.
 * initImpl reads the saved files back into memory, and release empties most of the per-user state
 * and clears the ready flag. infoById serves as the lookup index that list loads, id queries and
 * searches feed, and cachedComments holds comment beans by id for the per-article id lists to
 * resolve.
 */
package com.talrizo.core.business.infos;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.api.CachedAction;
import com.talrizo.core.api.PlainAction;
import com.talrizo.core.api.media.NewVideoInfosAction;
import com.talrizo.core.info.config.RecommendTvExitAction;
import com.talrizo.core.info.feed.LoadMoreInfoFeedsAction;
import com.talrizo.core.info.feed.RefreshInfoFeedsAction;
import com.talrizo.core.info.list.InfoByIdsAction;
import com.talrizo.core.info.list.LoadInfosAction;
import com.talrizo.core.info.list.LoadMoreInfosAction;
import com.talrizo.core.info.list.RefreshInfosAction;
import com.talrizo.core.api.media.video.NowVideoInfo;
import com.talrizo.core.api.media.video.RecommendList;
import com.talrizo.core.api.media.video.TvRecommendList;
import com.talrizo.core.request.favorites.AddFavInfo;
import com.talrizo.core.request.favorites.ListFavInfo;
import com.talrizo.core.request.favorites.RemoveFavInfo;
import com.talrizo.core.request.hotkeys.GetHotInfoKeys;
import com.talrizo.core.request.hotkeys.GetHotTrainKeys;
import com.talrizo.core.info.comment.CancelPraiseInfoComment;
import com.talrizo.core.info.comment.CommentInfo;
import com.talrizo.core.info.comment.DelInfoComment;
import com.talrizo.core.info.comment.GetInfoCommentByIds;
import com.talrizo.core.info.comment.GetInfoStat;
import com.talrizo.core.info.comment.GetInfoStats;
import com.talrizo.core.info.comment.LoadInfoCommentPage;
import com.talrizo.core.info.comment.LoadMoreInfoComments;
import com.talrizo.core.info.comment.PraiseInfoComment;
import com.talrizo.core.info.comment.RefreshInfoComments;
import com.talrizo.core.action.partake.LoadPartakeInfos;
import com.talrizo.core.praise.CancelPraiseInfoRequest;
import com.talrizo.core.praise.GetPraiseInfoCommentByIdsRequest;
import com.talrizo.core.praise.IsInfoPraisedRequest;
import com.talrizo.core.praise.PraiseInfoRequest;
import com.talrizo.core.praise.ThankPraiseInfoCommentRequest;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoCommentBean;
import com.talrizo.core.bean.InfoFeedBean;
import com.talrizo.core.bean.InfoStatBean;
import com.talrizo.core.bean.PartakeInfoBean;
import com.talrizo.core.bean.PraiseInfoCommentBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.UserFavBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.response.BooleanResponseBean;
import com.talrizo.core.bean.response.EncourageResponseBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.InfoCommentsResponseBean;
import com.talrizo.core.bean.response.InfoFeedsResponseBean;
import com.talrizo.core.bean.response.InfoResponseBean;
import com.talrizo.core.bean.response.InfoStateResponseBean;
import com.talrizo.core.bean.response.InfoStatesResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.KeysResponseBean;
import com.talrizo.core.bean.response.NewInfosResponseBean;
import com.talrizo.core.bean.response.PartakeInfosResponseBean;
import com.talrizo.core.bean.response.PraiseInfoCommentsResponseBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserFavResponseBean;
import com.talrizo.core.business.Cache;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The lifecycle comes from InitOnceBusiness: initImpl loads the saved state, isInitialized reports
 * the ready flag, and release clears it again.
 */
public class InfoManager extends InitOnceBusiness {


	/**
	 * Created eagerly when the class loads, so every caller of getInstance shares the same caches
	 * and the same saved files.
	 */
	private static final InfoManager instance = new InfoManager();

	public static InfoManager getInstance() {
		return instance;
	}

	// 最后加载的intos
	private NewInfosResponseBean newInfos;

	/**
	 * Holds the first entry of the recommend type 8 list; it stays null until
	 * queryDailyTrainRecommends gets a non-empty list, and a later empty list keeps the old value.
	 */
	private RecommendBean dailyTrainRecommend;
	/**
	 * Set only by queryFreeTp, to the first returned recommendation.
	 */
	private RecommendBean freeTp;
	/**
	 * Set by queryTodayVideo from the info inside the response; it is not saved to disk.
	 */
	private InfoBean todayVideo;
	/**
	 * Replaced wholesale by either queryTvLogoutRecommends overload; both also start photo
	 * downloads for its entries.
	 */
	private List<RecommendBean> tvLogoutRecommends;
	/**
	 * The only single recommendation here that is saved, through Cache rather than FileUtil, so
	 * initImpl can restore it before any network call.
	 */
	private RecommendBean vipGuide;

	/**
	 * Replaced by queryActivities on success; a failed query leaves the previous list in place.
	 */
	private List<RecommendBean> activities;

	// 减脂引导
	private List<RecommendBean> loseFats;

	/**
	 * infoTrainAds and infoMainAds are each replaced wholesale by their own query and are not
	 * saved to disk.
	 */
	private List<RecommendBean> infoTrainAds;
	private List<RecommendBean> infoMainAds;

	// 视频和广告
	private List<RecommendBean> infoVideos;

	/**
	 * Written by queryMainAds4Tv, queryMainAds4WDTv and queryMainAds4YogaTv, so whichever of those
	 * finishes last sets the value.
	 */
	private RecommendBean mainAds4Tv;
	// 运动计划入口
	private RecommendBean tpEntry4Tv;

	// TV推荐视频
	private List<RecommendBean> tvRecommends;

	// 缓存
	private List<RecommendBean> cachedRecommends;
	/**
	 * Loaded from KEY_FILE_ENCOURAGE in initImpl and set to null by release; storeEncourage writes
	 * whatever it holds, null included.
	 */
	private EncourageResponseBean encourage;
	// 缓存各类资讯信息
	private Map<Integer, List<InfoBean>> cachedInfoLists = new ConcurrentHashMap<Integer, List<InfoBean>>();
	// 缓存各类资讯信息是否还有更多
	private Map<Integer, Boolean> hasMoreMap = new ConcurrentHashMap<Integer, Boolean>();
	// 缓存资讯信息
	private Map<Integer, InfoBean> infoById = new ConcurrentHashMap<Integer, InfoBean>();

	// 缓存训练状态消息
	private Map<Long, List<PageResult<PartakeInfoBean>>> cachedPartakeInfos = new ConcurrentHashMap<Long, List<PageResult<PartakeInfoBean>>>();

	// 已点赞的infoId
	private Set<Integer> praisedIds = new HashSet<Integer>();

	// 资讯最新消息Feed
	private List<InfoFeedBean> infoFeeds = new ArrayList<InfoFeedBean>();
	// 缓存资讯状态信息
	private Map<Integer, InfoStatBean> cachedInfoStates = new ConcurrentHashMap<Integer, InfoStatBean>();

	// 缓存各个资讯的评论最新评论ID.
	Map<Integer, List<Long>> cachedInfoCommentIds = new ConcurrentHashMap<Integer, List<Long>>();
	// 缓存各个资讯的评论最热评论ID.
	private Map<Integer, List<Long>> cachedHotCommentIds = new ConcurrentHashMap<Integer, List<Long>>();

	// 缓存评论
	Map<Long, InfoCommentBean> cachedComments = new ConcurrentHashMap<Long, InfoCommentBean>();
	// 热点搜索关键字
	private LinkedHashSet<String> hotKeys = new LinkedHashSet<String>();
	// 热点训练搜索关键字
	private LinkedHashSet<String> hotKeysForTrains = new LinkedHashSet<String>();

	// 缓存评论点赞
	private Map<Long, PraiseInfoCommentBean> cachedPraiseComments = new ConcurrentHashMap<Long, PraiseInfoCommentBean>();

	// 隐藏的recommendId
	private Set<Integer> hiddenRecommendMainIds = new HashSet<Integer>();
	/**
	 * Like hiddenRecommendMainIds, it is saved to its own file on each hide and restored by addAll
	 * in initImpl; release empties the memory copy but leaves the file.
	 */
	private Set<Integer> hiddenRecommendTrainIds = new HashSet<Integer>();

	//tv页面支持绑定的推荐
	private Set<Integer> tvBonusRecommendIds = new HashSet<Integer>();

	// 缓存用户收藏
	private InfoCache favs = new InfoCache();

	// 缓存别的用户收藏
	private Map<Long, List<UserFavBean>> userFavsById = new ConcurrentHashMap<Long, List<UserFavBean>>();

	/**
	 * The insertion-ordered ids of hints the user has closed. The whole set is saved on each
	 * close, and release leaves it untouched.
	 */
	private LinkedHashSet<Integer> closedHintIds = new LinkedHashSet<Integer>();

	// 是否已初始化
	private boolean ready;

	/**
	 * Package-private. It changes the count only when a stat for the article is already cached;
	 * with no cached stat it does nothing, and the next single queryInfoState fetches from the
	 * server.
	 */
	final void addCachedCommentCount(int infoId) {
		InfoStatBean s = getCachedInfoState(infoId);
		if (s != null) {
			s.setCommentCount(s.getCommentCount() + 1);
		}
	}

	/**
	 * Applies the local +1 after a successful add-favourite, so views show the new count without
	 * fetching the stat again.
	 */
	private void addCachedFavCount(int infoId) {
		InfoStatBean s = getCachedInfoState(infoId);
		if (s != null) {
			s.setFavCount(s.getFavCount() + 1);
		}
	}

	/**
	 * Mirrors the server's praise +1 into the cached stat, if one exists.
	 */
	private void addCachedPraiseCount(int infoId) {
		InfoStatBean s = getCachedInfoState(infoId);
		if (s != null) {
			s.setPraiseCount(s.getPraiseCount() + 1);
		}
	}

	/**
	 * Never takes the count below zero: 3 becomes 2, and 0 stays 0.
	 */
	private void reduceCachedFavCount(int infoId) {
		InfoStatBean s = getCachedInfoState(infoId);
		if (s != null) {
			if (s.getFavCount() > 0) {
				s.setFavCount(s.getFavCount() - 1);
			}
		}
	}

	/**
	 * The praise count is floored at zero in the same way: 1 becomes 0, and 0 is left as it is.
	 */
	private void reduceCachedPariseCount(int infoId) {
		InfoStatBean s = getCachedInfoState(infoId);
		if (s != null) {
			if (s.getPraiseCount() > 0) {
				s.setPraiseCount(Math.max(0, s.getPraiseCount() - 1));
			}
		}
	}

	/**
	 * Saves the current encourage bean as is, null included.
	 */
	private void storeEncourage(Context context) {
		FileUtil.save(context, "KEY_FILE_ENCOURAGE", this.encourage);
	}

	/**
	 * Saves the whole favourites cache under the key that initImpl reads back into favs.
	 */
	private void storeFavs(Context context) {
		InfoCache infoCache = this.favs;
		FileUtil.save(context, "KEY_FILE_INFO_FAVS_2", infoCache);
	}

	private void storeInfoFeed(Context context) {
	}

	/**
	 * Saves the set itself; being a LinkedHashSet, it keeps the server's order when reloaded.
	 */
	private void storeHotKeys(Context context) {
		Set<String> infoHotKeys = this.hotKeys;
		FileUtil.save(context, "KEY_FILE_INFO_HOT_KEYS", infoHotKeys);
	}

	/**
	 * Same as storeHotKeys, but for the training keys and their own file.
	 */
	private void storeHotKeysForTrains(Context context) {
		Set<String> trainHotKeys = this.hotKeysForTrains;
		FileUtil.save(context, "KEY_FILE_TRAIN_HOT_KEYS", trainHotKeys);
	}

	/**
	 * Writes the map of all category lists at once, so each page loaded rewrites every category.
	 */
	private void storeInfos(Context context) {
		FileUtil.save(context, "KEY_FILE_INFOS", this.cachedInfoLists);
	}

	/**
	 * Saves the last successful recommends list, which initImpl reloads as cachedRecommends.
	 */
	private void storeRecommends(Context context) {
		FileUtil.save(context, "KEY_FILE_RECOMMENDS2", this.cachedRecommends);
	}

	/**
	 * Called after a successful delete. Math.max keeps the count at zero or above: 1 becomes 0,
	 * and 0 stays 0.
	 */
	private void subtractCachedCommentCount(int infoId) {
		InfoStatBean s = getCachedInfoState(infoId);
		if (s != null) {
			s.setCommentCount(Math.max(0, s.getCommentCount() - 1));
		}
	}

	public RecommendBean getDailyTrainRecommend() {
		return dailyTrainRecommend;
	}

	public RecommendBean getFreeTp() {
		return freeTp;
	}

	/**
	 * Holds the whole last successful queryNewInfos response, not only its list.
	 */
	public NewInfosResponseBean getNewInfos() {
		return newInfos;
	}

	public InfoBean getTodayVideo() {
		return todayVideo;
	}

	/**
	 * Restored in initImpl from Cache, so it can be non-null before queryVipGuide has run in this
	 * process.
	 */
	public RecommendBean getVipGuide() {
		return vipGuide;
	}

	// 清空临时数据
	@Override
	public void release() {
		// Clears the per-user caches and saved-state mirrors, then sets ready to false so the next
		// init runs initImpl again. Files on disk are not deleted, so that reload restores them.
		// Fields not touched here, such as cachedInfoLists, the recommendation lists,
		// hotKeysForTrains and userFavsById, keep their values across release.
		this.hasMoreMap.clear();
		this.infoById.clear();
		this.cachedPartakeInfos.clear();
		this.cachedRecommends = null;
		this.encourage = null;
		this.favs.clear();
		this.praisedIds.clear();
		this.infoFeeds.clear();
		this.cachedInfoStates.clear();
		this.cachedInfoCommentIds.clear();
		this.cachedHotCommentIds.clear();
		this.cachedComments.clear();
		this.hotKeys.clear();
		this.cachedPraiseComments.clear();
		this.hiddenRecommendMainIds.clear();
		this.hiddenRecommendTrainIds.clear();
		this.tvBonusRecommendIds.clear();
		this.ready = false;
	}

	@Override
	protected boolean isInitialized() {
		// Answers from ready, which initImpl sets at its start and release clears.
		return this.ready;
	}

	/**
	 * On success the passed CommentBean is changed in place, praised set to false and its count
	 * floored at zero, and a comment-praise notification is posted; the callback gets the raw
	 * result either way.
	 */
	public void cancelPraiseInfoComment(final Context context, final CommentBean comment,
			final ActionTask.ResultCallback<ResponseBean> callback) {
		// Only the comment id goes into the cancel action, unlike praiseInfoComment, which also
		// sends the article and author ids.
		ActionTask.execute(new CancelPraiseInfoComment(context, comment.getId()), ResponseBean.class,
				new ActionTask.ResultCallback<ResponseBean>() {
					@Override
					public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
						if (ResponseBean.isSuccess(bean)) {
							comment.setPraised(false);
							comment.setPraiseCount(Math.max(0, comment.getPraiseCount() - 1));

							NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_PRAISE_UPDATE", null);
						}
						if (callback != null) {
							callback.actionFinished(request, response, bean);
						}
					}
				});
	}

	/**
	 * Clears the memory set and also deletes the file, so the next initImpl has nothing to
	 * restore.
	 */
	public void clearTvBonusRecommends(Context context) {
		if(tvBonusRecommendIds != null){
			tvBonusRecommendIds.clear();
		}
		FileUtil.deleteFile(context, "KEY_FILE_TV_BONUS_RECOMMENDS");
	}

	/**
	 * Sets ignore a repeated id, but the whole set is still written again. text must be non-null
	 * because its id is read directly.
	 */
	public void closeHomeMyHeadTextHint(Context context, final RecommendBean text){
		this.closedHintIds.add(text.getId());
		FileUtil.save(context, "KEY_FILE_My_HEAD_HINT_CLOSED_IDS", closedHintIds);
	}

	/**
	 * Answers from the cache first. Each id found by getCachedInfo goes straight into the result,
	 * and only the misses are fetched. Example: ids [5, 9] with only 5 cached fetches [9], then
	 * hands back [info5, info9]; cached entries always come before fetched ones, so the output
	 * order can differ from the input order.
	 */
	public void fetchInfos(Context context, final Collection<Integer> infoIds, final ActionTask.ResultCallback<InfosResponseBean> callback) {
		final List<InfoBean> beans = new ArrayList<InfoBean>();
		List<Integer> ids = new ArrayList<Integer>();
		for (Integer id : infoIds) {
			InfoBean b = getCachedInfo(id);
			if (b != null) {
				beans.add(b);
			} else {
				ids.add(id);
			}
		}

		// When every id is cached, no request is made: a response with status "1" is built and
		// passed with a null request and a CachedAction, so callers can tell that no network call
		// happened.
		if (ids.size() == 0) {
			if (callback != null) {
				InfosResponseBean b = new InfosResponseBean();
				b.setStatus("1");
				b.setInfos(beans);
				callback.actionFinished(null, new CachedAction(), b);
			}
			return;
		}
		// queryInfos already indexes the fetched beans into infoById; the loop below repeats that
		// for the same beans.
		queryInfos(context, ids, new ActionTask.ResultCallback<InfosResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess() && bean.getInfos() != null) {
						for (InfoBean b : bean.getInfos()) {
							infoById.put(b.getId(), b);
						}
						// The cached beans are merged in front of the fetched ones and set back
						// into the response, so the callback sees the full list. On failure the
						// callback gets the server bean without the cached entries.
						beans.addAll(bean.getInfos());
						bean.setInfos(beans);
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		});
	}

	public List<RecommendBean> getActivities() {
		return this.activities;
	}

	/**
	 * Resolves the hot id list through cachedComments and skips ids with no cached bean. It
	 * returns null if the article's hot list was never loaded, and an empty list if it was loaded
	 * but none of its ids resolve.
	 */
	public List<InfoCommentBean> getCachedHotComments(int infoId) {
		List<Long> commentIds = this.cachedHotCommentIds.get(infoId);
		if (commentIds != null) {
			List<InfoCommentBean> commentBeans = new ArrayList<InfoCommentBean>();
			// Locks the same list object that loadHotPage appends to inside synchronized, so the
			// loop doesn't read it half-appended.
			synchronized (commentIds) {
				for (long commentId : commentIds) {
					InfoCommentBean commentBean = cachedComments.get(commentId);
					if (commentBean != null) {
						commentBeans.add(commentBean);
					}
				}
				return commentBeans;
			}
		}
		return null;
	}

	/**
	 * Looks in infoById first, then scans every category list and stores any hit in infoById so
	 * the next lookup for that id skips the scan. Returns null when no list holds the id.
	 */
	public InfoBean getCachedInfo(int id) {
		InfoBean bean = this.infoById.get(id);
		if (bean != null) {
			return bean;
		}
		Collection<List<InfoBean>> vl = this.cachedInfoLists.values();
		try {
			for (List<InfoBean> vls : vl) {
				// An exception while walking one list, such as a concurrent append during the
				// loop, skips that list and moves to the next instead of failing the lookup.
				try {
					for (InfoBean ib : vls) {
						if (ib.getId() == id) {
							this.infoById.put(id, ib);
							return ib;
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public InfoCommentBean getCachedInfoComment(long id) {
		return this.cachedComments.get(id);
	}

	/**
	 * Same resolution as getCachedHotComments, for the newest-comments list that refresh, load
	 * more, send and delete all change.
	 */
	public List<InfoCommentBean> getCachedInfoComments(int infoId) {
		List<Long> commentIds = this.cachedInfoCommentIds.get(infoId);
		if (commentIds != null) {
			List<InfoCommentBean> commentBeans = new ArrayList<InfoCommentBean>();
			synchronized (commentIds) {
				for (long commentId : commentIds) {
					InfoCommentBean commentBean = cachedComments.get(commentId);
					if (commentBean != null) {
						commentBeans.add(commentBean);
					}
				}
				return commentBeans;
			}
		}
		return null;
	}

	/**
	 * Returns the live list itself, so callers see later refreshes and appends and must not hold
	 * on to it as a snapshot.
	 */
	public List<InfoFeedBean> getCachedInfoFeeds() {
		return this.infoFeeds;
	}

	public InfoStatBean getCachedInfoState(int infoId) {
		return this.cachedInfoStates.get(infoId);
	}

	/**
	 * Null until refreshInfos or loadMoreInfos has stored the category; otherwise it is the live
	 * list that loadMoreInfos appends to.
	 */
	public List<InfoBean> getCachedInfos(int cat) {
		return cachedInfoLists.get(cat);
	}

	/**
	 * One PageResult per loaded page, in load order, reset when page 0 is loaded again.
	 */
	public List<PageResult<PartakeInfoBean>> getCachedPartakeInfos(long userId) {
		return cachedPartakeInfos.get(userId);
	}

	public PraiseInfoCommentBean getCachedPraiseInfoComment(long id) {
		return this.cachedPraiseComments.get(id);
	}

	public List<RecommendBean> getCachedRecommends() {
		return this.cachedRecommends;
	}

	public LinkedHashSet<String> getHotKeys() {
		return this.hotKeys;
	}

	public LinkedHashSet<String> getHotKeysForTrains() {
		return this.hotKeysForTrains;
	}

	/**
	 * Needs ContextManager to have a current user. The current user's favourites come from the
	 * saved favs cache; any other user's come from memory and are null until queryUserFavs has
	 * succeeded for that id.
	 */
	public List<UserFavBean> getInfoFavs(long userId) {
		if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
			return this.favs.getValues();
		} else {
			return this.userFavsById.get(userId);
		}
	}

	public List<RecommendBean> getInfoMainAds() {
		return this.infoMainAds;
	}

	public List<RecommendBean> getInfoTrainAds() {
		return this.infoTrainAds;
	}

	public List<RecommendBean> getInfoVideos() {
		return this.infoVideos;
	}

	public List<RecommendBean> getLoseFats() {
		return loseFats;
	}

	public List<UserFavBean> getMyFavs() {
		return this.favs.getValues();
	}

	public List<RecommendBean> getTvLogoutRecommends() {
		return this.tvLogoutRecommends;
	}

	public List<RecommendBean> getTvRecommends() {
		return this.tvRecommends;
	}

	/**
	 * Same result as getInfoFavs, reached through getMyFavs.
	 */
	public List<UserFavBean> getUserFavs(long userId) {
		if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
			return getMyFavs();
		} else {
			return this.userFavsById.get(userId);
		}
	}

	/**
	 * An unknown category counts as having more, so the first load-more for a new category is
	 * always tried; refreshInfos and loadMoreInfos later set the real value.
	 */
	public boolean hasMore(int cat) {
		Boolean bool = this.hasMoreMap.get(cat);
		return bool == null ? true : bool.booleanValue();
	}

	/**
	 * A null varargs array saves nothing, but a call with no ids still rewrites the file with the
	 * current set. Example: hiding 3 then 3 and 7 leaves {3, 7}.
	 */
	public void hiddenRecommendMain(Context context, int... recommendId) {
		if(recommendId != null) {
			for (int rid : recommendId) {
				this.hiddenRecommendMainIds.add(rid);
			}
			FileUtil.save(context, "KEY_FILE_HIDDEN_RECOMMENDS_MAIN", this.hiddenRecommendMainIds);
		}
	}
	/**
	 * Works like hiddenRecommendMain, for the training list and its own file.
	 */
	public void hiddenRecommendTrain(Context context, int... recommendId) {
		if(recommendId != null) {
			for (int rid : recommendId) {
				this.hiddenRecommendTrainIds.add(rid);
			}
			FileUtil.save(context, "KEY_FILE_HIDDEN_RECOMMENDS_TRAIN", this.hiddenRecommendTrainIds);
		}
	}

	@Override
	protected void initImpl(Context context) {
		// 加载缓存
		this.ready = true;

		this.cachedRecommends = FileUtil.loadList(context, "KEY_FILE_RECOMMENDS2", RecommendBean.class);
		this.encourage = FileUtil.loadObject(context, "KEY_FILE_ENCOURAGE", EncourageResponseBean.class);

		// favs.set fills the existing InfoCache instance from the loaded one instead of replacing
		// the field, so anyone holding favs keeps a valid reference.
		InfoCache infoCache = FileUtil.loadObject(context, "KEY_FILE_INFO_FAVS_2", InfoCache.class);
		if (infoCache != null) {
			this.favs.set(infoCache);
		}
		Set<Integer> praises = FileUtil.loadSet(context, "KEY_FILE_PRAISE_INFO", Integer.class);
		if (praises != null) {
			this.praisedIds.addAll(praises);
		}

		List<InfoFeedBean> beans = FileUtil.loadList(context, "KEY_FILE_INFO_FEED", InfoFeedBean.class);
		if (beans != null) {
			this.infoFeeds.addAll(beans);
		}

		LinkedHashSet<String> infoHotKeys = FileUtil.loadLinkedSet(context, "KEY_FILE_INFO_HOT_KEYS", String.class);
		if (infoHotKeys != null) {
			this.hotKeys.addAll(infoHotKeys);
		}

		LinkedHashSet<String> trainHotKeys = FileUtil.loadLinkedSet(context, "KEY_FILE_TRAIN_HOT_KEYS", String.class);
		if (trainHotKeys != null) {
			this.hotKeysForTrains.addAll(trainHotKeys);
		}

		Set<Integer> hmain = FileUtil.loadSet(context, "KEY_FILE_HIDDEN_RECOMMENDS_MAIN", Integer.class);
		if (hmain != null) {
			this.hiddenRecommendMainIds.addAll(hmain);
		}
		Set<Integer> htrain = FileUtil.loadSet(context, "KEY_FILE_HIDDEN_RECOMMENDS_TRAIN", Integer.class);
		if (htrain != null) {
			this.hiddenRecommendTrainIds.addAll(htrain);
		}

		Set<Integer> hboonus = FileUtil.loadSet(context, "KEY_FILE_TV_BONUS_RECOMMENDS", Integer.class);
		if (hboonus != null) {
			this.tvBonusRecommendIds.addAll(hboonus);
		}

		Set<Integer> closedHintIds = FileUtil.loadSet(context, "KEY_FILE_My_HEAD_HINT_CLOSED_IDS", Integer.class);
		if (closedHintIds != null) {
			this.closedHintIds.addAll(closedHintIds);
		}

		// vipGuide is the only field read through Cache; every other saved state here comes from
		// FileUtil.
		this.vipGuide = Cache.loadObject(context, "KEY_FILE_VIP_GUIDE", RecommendBean.class);

	}

	/**
	 * Checks the local favourites cache only; whether it matches the server depends on queryMyFavs
	 * and the add or remove requests having run.
	 */
	public boolean isFavInfo(int infoId) {
		return this.favs.containKey(infoId);
	}

	/**
	 * text must be non-null; its id is checked against the set saved by closeHomeMyHeadTextHint.
	 */
	public boolean isHintClosedByUser(final RecommendBean text) {
		return this.closedHintIds.contains(text.getId());
	}

	/**
	 * Reads the local praised set, which the praise and cancel requests and queryIsPraised keep up
	 * to date.
	 */
	public boolean isPraised(int id) {
		return this.praisedIds.contains(id);
	}

	public boolean isRecommendMainHidden(int recommendId) {
		return this.hiddenRecommendMainIds.contains(recommendId);
	}

	public boolean isRecommendTrainHidden(int recommendId) {
		return this.hiddenRecommendTrainIds.contains(recommendId);
	}

	public boolean isTvBonusRecommends(int recommendId) {
		return this.tvBonusRecommendIds.contains(recommendId);
	}

	/**
	 * Loads one page of an article's hot comments, passing "1" as the last action argument. Page 0
	 * clears the cached hot id list and later pages append to it. Each comment bean is also stored
	 * in cachedComments by id, so getCachedHotComments can resolve the list.
	 */
	public void loadHotPage(final Context context, final Integer infoId, final int pageIndex, final int pageSize,
			final ActionTask.ResultCallback<InfoCommentsResponseBean> callback) {
		ActionTask.execute(new LoadInfoCommentPage(context, infoId, pageIndex, pageSize, "1"), InfoCommentsResponseBean.class,
				new ActionTask.ResultCallback<InfoCommentsResponseBean>() {
					@Override
					public void actionFinished(ActionRequest request, ActionResponse response, InfoCommentsResponseBean bean) {
						if (ResponseBean.isSuccess(bean)) {
							// With a null infoId nothing is cached, but the callback still gets
							// the result.
							if (infoId != null) {
								if (bean.getComments() != null) {
									List<Long> commentIds = cachedHotCommentIds.get(infoId);
									if (commentIds == null) {
										commentIds = new ArrayList<Long>();
										cachedHotCommentIds.put(infoId, commentIds);
									}
									// Clearing on page 0 keeps a repeated first-page load from
									// doubling the list: two loads of page 0 with 10 comments
									// leave 10 ids, not 20.
									if (pageIndex == 0) {
										commentIds.clear();
									}
									List<Long> cIds = new ArrayList<Long>();
									for (InfoCommentBean commentBean : bean.getComments()) {
										cIds.add(commentBean.getId());
										cachedComments.put(commentBean.getId(), commentBean);
									}
									// The new ids are collected outside the lock and appended in
									// one synchronized addAll, which is what the synchronized
									// readers rely on.
									synchronized (commentIds) {
										commentIds.addAll(cIds);
									}
									// update info stat comment count.
									try {
										InfoStatBean stat = getCachedInfoState(infoId);
										if (stat != null) {
											// The cached count is only ever raised. Example: a
											// stat count of 3 with 5 cached hot ids becomes 5,
											// while a count of 8 stays 8.
											if (commentIds.size() > stat.getCommentCount()) {
												stat.setCommentCount(commentIds.size());
											}
										}
									} catch (Exception e) {
									}
								}
							}
						}
						if (callback != null) {
							callback.actionFinished(request, response, bean);
						}
					}
				});
	}

	/**
	 * Appends the returned feeds after those already cached, with no check for duplicates;
	 * refreshInfoFeeds is the call that replaces the list.
	 */
	public void loadMoreInfoFeeds(final Context context, long readerLastId, int page, final ActionTask.ResultCallback<InfoFeedsResponseBean> callback) {
		ActionTask.execute(new LoadMoreInfoFeedsAction(context, readerLastId, page), InfoFeedsResponseBean.class,
				new ActionTask.ResultCallback<InfoFeedsResponseBean>() {
					@Override
					public void actionFinished(ActionRequest request, ActionResponse response, InfoFeedsResponseBean bean) {
						if (bean != null && bean.isSuccess()) {
							if (bean.getInfoFeeds() != null) {
								infoFeeds.addAll(bean.getInfoFeeds());
								storeInfoFeed(context);
							}
						}
						if (callback != null) {
							callback.actionFinished(request, response, bean);
						}
					}
				});
	}


	/**
	 * Asks for one page using the page size from SystemConfigManager and appends it to the
	 * category's cached list, creating the list if needed. The same pageSize later decides
	 * hasMore, so both must come from this one read.
	 */
	public void loadMoreInfos(final Context context, final int cat, final int page,
			final ActionTask.ResultCallback<InfosResponseBean> callback) {
		final int pageSize = SystemConfigManager.getInstance().getPageSize();
		LoadMoreInfosAction action = new LoadMoreInfosAction(context, cat, page, pageSize);

		ResultCallback<InfosResponseBean> cb = new ResultCallback<InfosResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
				// Only response.isSuccess() is checked before bean.getInfos() is read, so a
				// successful response with a null bean would throw here.
				if (response.isSuccess()) {
					if (bean.getInfos() != null) {
						List<InfoBean> list = cachedInfoLists.get(cat);
						if (list == null) {
							list = new ArrayList<InfoBean>();
							cachedInfoLists.put(cat, list);
						}
						List<InfoBean> queriedList = bean.getInfos();
						if (queriedList != null) {
							list.addAll(queriedList);
						}
						// More pages are assumed only when a full page came back. With pageSize
						// 20, 20 items set hasMore to true and 13 set it to false.
						hasMoreMap.put(cat, bean.getInfos() != null && bean.getInfos().size() == pageSize);
						for (InfoBean b : bean.getInfos()) {
							infoById.put(b.getId(), b);
						}
						storeInfos(context);

					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		ActionTask.execute(action, InfosResponseBean.class, cb);
	}

	/**
	 * Caches one user's partake pages and makes sure each entry's article is in the info cache
	 * before the caller is told. Page 0 clears the user's page list, and each later page is added
	 * as its own PageResult.
	 */
	public void loadPartakeInfos(final Context context, final long userId, final int pageIndex, final int pageSize,
			final ActionTask.ResultCallback<PartakeInfosResponseBean> callback) {
		LoadPartakeInfos action = new LoadPartakeInfos(context, userId, pageIndex, pageSize);
		ResultCallback<PartakeInfosResponseBean> cb = new ResultCallback<PartakeInfosResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, final ActionResponse response, final PartakeInfosResponseBean b) {
				if (ResponseBean.isSuccess(b)) {
					List<PageResult<PartakeInfoBean>> list = cachedPartakeInfos.get(userId);
					if (list == null) {
						list = new ArrayList<PageResult<PartakeInfoBean>>();
						cachedPartakeInfos.put(userId, list);
					}
					if (pageIndex == 0) {
						list.clear();
					}
					if (b.getPartakeInfos() != null) {
						// ResponseBean.hasMore works out each page's more-pages flag from the
						// server's last flag, the items and pageSize.
						list.add(PageResult.build(pageIndex, b.getPartakeInfos(),
								ResponseBean.hasMore(b.isLast(), b.getPartakeInfos(), pageSize)));

						List<Integer> infoIds = new ArrayList<Integer>();
						for (PartakeInfoBean item : b.getPartakeInfos()) {
							if (getCachedInfo(item.getInfoId()) == null) {
								infoIds.add(item.getInfoId());
							}
						}

						// When any article is missing, the caller's callback waits for the
						// queryInfos round trip, so it can read the articles from infoById. It
						// gets the partake response and bean, with the info request object; the
						// info query's outcome is not passed on.
						if (infoIds.size() > 0) {
							queryInfos(context, infoIds, new ResultCallback<InfosResponseBean>() {
								@Override
								public void actionFinished(ActionRequest infoRequest, ActionResponse infoResponse, InfosResponseBean infoBean) {
									if (callback != null) {
										callback.actionFinished(infoRequest, response, b);
									}
								}
							});
							return;
						}
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, b);
				}
			}
		};
		ActionTask.execute(action, PartakeInfosResponseBean.class, cb);
	}

	/**
	 * Sends the article id, the comment id and the comment author's id. On success it marks the
	 * passed CommentBean as praised, adds 1 to its count in place and posts a comment-praise
	 * notification.
	 */
	public void praiseInfoComment(final Context context, final int infoId, final CommentBean comment,
			final ActionTask.ResultCallback<ResponseBean> callback) {
		ActionTask.execute(new PraiseInfoComment(context, infoId, comment.getId(), comment.getUserId()), ResponseBean.class,
				new ActionTask.ResultCallback<ResponseBean>() {
					@Override
					public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
						if (ResponseBean.isSuccess(bean)) {
							comment.setPraised(true);
							comment.setPraiseCount(comment.getPraiseCount() + 1);
							NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_PRAISE_UPDATE", null);
						}
						if (callback != null) {
							callback.actionFinished(request, response, bean);
						}
					}
				});
	}

	/**
	 * Fetches the recommend list of type 1 into activities. Failure keeps the previous list, and
	 * the callback always gets the raw result.
	 */
	public void queryActivities(Context context, final ActionTask.ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 1;

		RecommendList action = new RecommendList(context, recommendType);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						activities = bean.getRecommends();
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * Caches each returned comment by id only; it does not add ids to any per-article list. Both
	 * comment-list requests use it to fetch replied-to comments.
	 */
	public void queryCommentsByIds(final Context context, final Collection<Long> commentIds,
			final ActionTask.ResultCallback<InfoCommentsResponseBean> callback) {
		GetInfoCommentByIds action = new GetInfoCommentByIds(context, commentIds);
		ResultCallback<InfoCommentsResponseBean> cb = new ResultCallback<InfoCommentsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, InfoCommentsResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						if (bean.getComments() != null) {
							for (InfoCommentBean item : bean.getComments()) {
								cachedComments.put(item.getId(), item);
							}
						}
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		ActionTask.execute(action, InfoCommentsResponseBean.class, cb);
	}

	/**
	 * Keeps only the first recommendation of type 8. bean.getRecommends() is read without a null
	 * check, so a success with a null list would throw.
	 */
	public void queryDailyTrainRecommends(Context ctx, final ActionTask.ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 8;
		RecommendList action = new RecommendList(ctx, recommendType);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						if (bean.getRecommends().size() > 0) {
							dailyTrainRecommend = bean.getRecommends().get(0);
						}
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * Writes tpEntry4Tv, the same field queryTpEntry4Tv writes, so the last of the two to finish
	 * sets the value.
	 */
	public void queryEntry4YogaTv(Context ctx, final ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 10995;
		RecommendList action = new RecommendList(ctx, recommendType);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (ResponseBean.isSuccess(bean) && bean.getRecommends().size() > 0) {
					tpEntry4Tv = bean.getRecommends().get(0);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * Stores the first recommendation of type 6 as freeTp; an empty successful list leaves the old
	 * value.
	 */
	public void queryFreeTp(Context context, final ActionTask.ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 6;

		RecommendList action = new RecommendList(context, recommendType);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (ResponseBean.isSuccess(bean) && bean.getRecommends().size() > 0) {
					freeTp = bean.getRecommends().get(0);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * A successful response with keys replaces the whole set and saves it; a null key list leaves
	 * the old keys and the old file.
	 */
	public void queryHotKeys(final Context context, final ActionTask.ResultCallback<KeysResponseBean> callback) {
		GetHotInfoKeys action = new GetHotInfoKeys(context);

		ActionTask.execute(action, KeysResponseBean.class, new ActionTask.ResultCallback<KeysResponseBean>() {

			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, KeysResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					if (bean.getKeys() != null) {
						hotKeys.clear();
						hotKeys.addAll(bean.getKeys());
						storeHotKeys(context);
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		});

	}

	/**
	 * Same replace-and-save flow as queryHotKeys, for the training keys.
	 */
	public void queryHotKeysForTrains(final Context context, final ActionTask.ResultCallback<KeysResponseBean> callback) {
		GetHotTrainKeys action = new GetHotTrainKeys(context);

		ActionTask.execute(action, KeysResponseBean.class, new ActionTask.ResultCallback<KeysResponseBean>() {

			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, KeysResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					if (bean.getKeys() != null) {
						hotKeysForTrains.clear();
						hotKeysForTrains.addAll(bean.getKeys());
						storeHotKeysForTrains(context);
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		});

	}

	/**
	 * Replaces infoMainAds with the type 7 list on success; it is not saved to disk.
	 */
	public void queryInfoMainAds(final Context context, final ActionTask.ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 7;

		RecommendList action = new RecommendList(context, recommendType);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						infoMainAds = bean.getRecommends();
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);

	}

	/**
	 * Batch form: each returned stat replaces the cached one for its article, including any local
	 * counts that the add and reduce helpers had changed.
	 */
	public void queryInfoState(Context context, final Collection<Integer> infoIds,
			final ActionTask.ResultCallback<InfoStatesResponseBean> callback) {
		GetInfoStats action = new GetInfoStats(context, infoIds);

		ResultCallback<InfoStatesResponseBean> cb = new ResultCallback<InfoStatesResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, InfoStatesResponseBean bean) {
				if (bean != null && bean.isSuccess()) {
					if (bean.getInfoStats() != null) {
						for (InfoStatBean item : bean.getInfoStats()) {
							cachedInfoStates.put(item.getInfoId(), item);
						}
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		ActionTask.execute(action, InfoStatesResponseBean.class, cb);
	}

	/**
	 * Replaces infoTrainAds with the type 3 list on success.
	 */
	public void queryInfoTrainAds(final Context context, final ActionTask.ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 3;
		RecommendList action = new RecommendList(context, recommendType);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						infoTrainAds = bean.getRecommends();
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		ActionTask.execute(action, RecommendsResponseBean.class, cb);

	}

	/**
	 * Replaces infoVideos with the type 5 list; only the bean's success is checked, not the
	 * response.
	 */
	public void queryInfoVideos(Context context, final ActionTask.ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 5;
		RecommendList action = new RecommendList(context, recommendType);
		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					infoVideos = bean.getRecommends();
				}

				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}

		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * Always goes to the network, without looking in the cache (fetchInfos does that), and indexes
	 * every returned info into infoById before calling back.
	 */
	public void queryInfos(Context context, final Collection<Integer> ids, final ActionTask.ResultCallback<InfosResponseBean> callback) {
		ActionTask.execute(new InfoByIdsAction(context, ids), InfosResponseBean.class, new ActionTask.ResultCallback<InfosResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						if (bean.getInfos() != null) {
							for (InfoBean b : bean.getInfos()) {
								infoById.put(b.getId(), b);
							}
						}
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		});
	}

	/**
	 * Ids whose praise state has been fetched in this process. It is never saved, so after a
	 * restart the first queryIsPraised for each id goes to the server.
	 */
	Set<Integer> queriedPraiseIds = new HashSet<Integer>();

	/**
	 * Answers once per id from the server and then from praisedIds. Example: the first call for id
	 * 12 asks the server; if it answers true, 12 is added to both sets, and a second call builds a
	 * response with result true, status "1" and a CachedAction, without a request.
	 */
	public void queryIsPraised(final Context context, final int infoId, final ActionTask.ResultCallback<BooleanResponseBean> callback) {

		if (queriedPraiseIds.contains(infoId)) {
			if (callback != null) {
				BooleanResponseBean bean = new BooleanResponseBean();
				bean.setResult(isPraised(infoId));
				bean.setStatus("1");
				callback.actionFinished(null, new CachedAction(), bean);
			}
			return;
		}
		IsInfoPraisedRequest action = new IsInfoPraisedRequest(context, infoId);
		ResultCallback<BooleanResponseBean> cb = new ResultCallback<BooleanResponseBean>() {

			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, BooleanResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						// The server answer overwrites the local praise state in both directions,
						// and the whole set is saved before the id is marked as queried.
						if (bean.isResult()) {
							praisedIds.add(infoId);
						} else {
							praisedIds.remove(infoId);
						}
						storePraise(context);
						queriedPraiseIds.add(infoId);
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, BooleanResponseBean.class, cb);
	}

	/**
	 * Replaces loseFats with the type 2 list on success.
	 */
	public void queryLoseFatGroup(final Context context, final ActionTask.ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 2;

		RecommendList action = new RecommendList(context, recommendType);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						loseFats = bean.getRecommends();
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * One of three writers of mainAds4Tv, with recommend type 994.
	 */
	public void queryMainAds4Tv(Context ctx, final ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 994;
		RecommendList action = new RecommendList(ctx, recommendType);
		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (ResponseBean.isSuccess(bean) && bean.getRecommends().size() > 0) {
					mainAds4Tv = bean.getRecommends().get(0);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * Same as queryMainAds4Tv with type 20994, and it writes the same field.
	 */
	public void queryMainAds4WDTv(Context ctx, final ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 20994;
		RecommendList action = new RecommendList(ctx, recommendType);
		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (ResponseBean.isSuccess(bean) && bean.getRecommends().size() > 0) {
					mainAds4Tv = bean.getRecommends().get(0);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * Same again with type 10994, also into mainAds4Tv.
	 */
	public void queryMainAds4YogaTv(Context ctx, final ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 10994;
		RecommendList action = new RecommendList(ctx, recommendType);
		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (ResponseBean.isSuccess(bean) && bean.getRecommends().size() > 0) {
					mainAds4Tv = bean.getRecommends().get(0);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * Fetches the current user's favourites and, on success, replaces the whole local favs cache
	 * and saves it. getCurrentUser must be non-null when the request is built.
	 */
	public void queryMyFavs(final Context context, final ActionTask.ResultCallback<UserFavResponseBean> callback) {
		ResultCallback<UserFavResponseBean> cb = new ResultCallback<UserFavResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, UserFavResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					favs.set(bean.getUserFavs());
					storeFavs(context);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(new ListFavInfo(context, ContextManager.getInstance().getCurrentUser().getId()), UserFavResponseBean.class,
				cb);
	}

	/**
	 * Keeps the whole response bean as newInfos, read through getNewInfos.
	 */
	public void queryNewInfos(final Context context, final ActionTask.ResultCallback<NewInfosResponseBean> callback) {
		ResultCallback<NewInfosResponseBean> cb = new ResultCallback<NewInfosResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, NewInfosResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					newInfos = bean;
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(new NewVideoInfosAction(context), NewInfosResponseBean.class,
				cb);
	}

	/**
	 * Passes the type 9 list straight to the caller; nothing is cached.
	 */
	public void queryPayCenterTips(final Context context, final ActionTask.ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 9;
		RecommendList action = new RecommendList(context, recommendType);
		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * Caches each returned comment-praise record by its own id for getCachedPraiseInfoComment.
	 */
	public void queryPraiseInfoComments(final Context context, final Collection<Long> praiseIds,
			final ActionTask.ResultCallback<PraiseInfoCommentsResponseBean> callback) {
		GetPraiseInfoCommentByIdsRequest action = new GetPraiseInfoCommentByIdsRequest(context, praiseIds);
		ResultCallback<PraiseInfoCommentsResponseBean> cb = new ResultCallback<PraiseInfoCommentsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, PraiseInfoCommentsResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					if (bean.getPraises() != null) {
						for (PraiseInfoCommentBean item : bean.getPraises()) {
							cachedPraiseComments.put(item.getId(), item);
						}
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		ActionTask.execute(action, PraiseInfoCommentsResponseBean.class, cb);
	}

	/**
	 * Passes the type 996 list through without caching.
	 */
	public void queryRecommendPlan4Tv(Context ctx, final ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 996;
		RecommendList action = new RecommendList(ctx, recommendType);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	public void queryRecommends(final Context ctx, final ActionTask.ResultCallback<RecommendsResponseBean> callback) {
		// Debug mode asks for type 10000 instead of 0. On success the list, even a null one,
		// becomes cachedRecommends and is saved to the file that initImpl reloads.
		final int recommendType = AppManager.getInstance().isDebugMode()?10000:0;
		RecommendList action = new RecommendList(ctx, recommendType);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						cachedRecommends = bean.getRecommends();
						storeRecommends(ctx);
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);

	}

	/**
	 * On success todayVideo takes the info from the response, even if that info is null.
	 */
	public void queryTodayVideo(final Context context, final ActionTask.ResultCallback<InfoResponseBean> callback) {

		ResultCallback<InfoResponseBean> cb = new ResultCallback<InfoResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, InfoResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					todayVideo = bean.getInfo();
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(new NowVideoInfo(context), InfoResponseBean.class, cb);
	}

	/**
	 * Stores the first type 995 recommendation in tpEntry4Tv, the same field queryEntry4YogaTv
	 * writes.
	 */
	public void queryTpEntry4Tv(Context ctx, final ResultCallback<RecommendsResponseBean> callback) {
		final int recommendType = 995;
		RecommendList action = new RecommendList(ctx, recommendType);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (ResponseBean.isSuccess(bean) && bean.getRecommends().size() > 0) {
					tpEntry4Tv = bean.getRecommends().get(0);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * Passes the type 10 list through; closed hints are checked separately with
	 * isHintClosedByUser.
	 */
	public void queryTrainingHomeTextHint(Context ctx, final ActionTask.ResultCallback<RecommendsResponseBean> callback){
		final int recommendType = 10;
		RecommendList action = new RecommendList(ctx, recommendType);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * Reads the VIP flag from ContextManager at call time. On success it replaces
	 * tvLogoutRecommends and starts a photo download for each entry with a non-blank photo, using
	 * the application context rather than ctx.
	 */
	public void queryTvLogoutRecommends(Context ctx, final ActionTask.ResultCallback<ResponseBean> callback) {
		boolean vip = ContextManager.getInstance().isVip();
		RecommendTvExitAction action = new RecommendTvExitAction(ctx, vip);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						tvLogoutRecommends = bean.getRecommends();
						for(RecommendBean b : bean.getRecommends()){
							if( b.getPhoto() != null && b.getPhoto().trim().length() > 0) {
								PhotoUtil.downloadPhoto(AppManager.getInstance().getAppContext(), b.getPhoto());
							}
						}
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);

	}

	/**
	 * The callback is typed as ResponseBean but receives the RecommendsResponseBean; on success
	 * the list is also kept in tvRecommends.
	 */
	public void queryTvRecommends(Context ctx, boolean vip, Integer urt, final ActionTask.ResultCallback<ResponseBean> callback) {
		ActionTask.execute(new TvRecommendList(ctx, vip, urt), RecommendsResponseBean.class,
				new ActionTask.ResultCallback<RecommendsResponseBean>() {
					@Override
					public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
						if (response.isSuccess()) {
							if (bean != null && bean.isSuccess()) {
								tvRecommends = bean.getRecommends();
							}
						}
						if (callback != null) {
							callback.actionFinished(request, response, bean);
						}
					}
				});
	}

	/**
	 * The current user's favourites go through queryMyFavs, so they land in favs and on disk;
	 * other users' are kept only in memory in userFavsById.
	 */
	public void queryUserFavs(Context context, final long userId, final ActionTask.ResultCallback<UserFavResponseBean> callback) {
		if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
			queryMyFavs(context, callback);
		} else {
			ResultCallback<UserFavResponseBean> cb = new ResultCallback<UserFavResponseBean>() {
				@Override
				public void actionFinished(ActionRequest request, ActionResponse response, UserFavResponseBean bean) {
					if (ResponseBean.isSuccess(bean)) {
						userFavsById.put(userId, bean.getUserFavs());
					}
					if (callback != null) {
						callback.actionFinished(request, response, bean);
					}
				}
			};

			ActionTask.execute(new ListFavInfo(context, userId), UserFavResponseBean.class, cb);
		}
	}

	public void queryVipGuide(final Context context, final ActionTask.ResultCallback<RecommendsResponseBean> callback) {
		RecommendList action = new RecommendList(context, 11);
		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					// An empty or null list sets vipGuide to null, and that null is also stored,
					// so the next initImpl restores nothing.
					vipGuide = bean.getRecommends() != null && bean.getRecommends().size() > 0 ? bean.getRecommends().get(0) : null;
					Cache.store(context, "KEY_FILE_VIP_GUIDE", vipGuide);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		ActionTask.execute(action, RecommendsResponseBean.class, cb);
	}

	/**
	 * Replaces the feed list: any successful response clears it first, so a success with no feeds
	 * leaves the list empty.
	 */
	public void refreshInfoFeeds(final Context context, int page, final ActionTask.ResultCallback<InfoFeedsResponseBean> callback) {
		ActionTask.execute(new RefreshInfoFeedsAction(context, page), InfoFeedsResponseBean.class,
				new ActionTask.ResultCallback<InfoFeedsResponseBean>() {
					@Override
					public void actionFinished(ActionRequest request, ActionResponse response, InfoFeedsResponseBean bean) {
						if (bean != null && bean.isSuccess()) {
							infoFeeds.clear();
							if (bean.getInfoFeeds() != null) {
								infoFeeds.addAll(bean.getInfoFeeds());
							}
							storeInfoFeed(context);
						}
						if (callback != null) {
							callback.actionFinished(request, response, bean);
						}

					}
				});
	}

	/**
	 * Loads the first page of a category and replaces its cached list with the list object from
	 * the response; later loadMoreInfos calls append into that same object.
	 */
	public void refreshInfos(final Context context, final int cat, final ActionTask.ResultCallback<InfosResponseBean> callback) {
		final int pageSize = SystemConfigManager.getInstance().getPageSize();
		RefreshInfosAction action = new RefreshInfosAction(context, cat, pageSize);

		ResultCallback<InfosResponseBean> cb = new ResultCallback<InfosResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					if (bean.getInfos() != null) {
						cachedInfoLists.put(cat, bean.getInfos());
						// Same full-page rule as loadMoreInfos: pageSize 20 with 20 results sets
						// hasMore to true, and with 7 sets it to false.
						hasMoreMap.put(cat, bean.getInfos() != null && bean.getInfos().size() == pageSize);
						if (bean.getInfos() != null) {
							for (InfoBean b : bean.getInfos()) {
								infoById.put(b.getId(), b);
							}
						}
						storeInfos(context);
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		ActionTask.execute(action, InfosResponseBean.class, cb);
	}

	/**
	 * On success it adds 1 to the cached fav count, builds a local favourite for the current user
	 * stamped with the current time, puts it into favs with position 0, saves favs and posts a
	 * favourites-changed notification, so no refetch is needed.
	 */
	public void requestAddFav(final Context context, final int infoId, final ActionTask.ResultCallback<ResponseBean> callback) {
		ResultCallback<ResponseBean> cb = new ResultCallback<ResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					addCachedFavCount(infoId);
					UserFavBean userFavBean = new UserFavBean();
					userFavBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
					userFavBean.setInfoId(infoId);
					userFavBean.setUpdateTime(new Date());
					favs.put(0, userFavBean.getInfoId(), userFavBean);
					storeFavs(context);
					NotificationCenter.getInstance().notify("NOTIFICATION_INFO_FAV_CHANGE", null);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		AddFavInfo action = new AddFavInfo(context, infoId);
		ActionTask.execute(action, ResponseBean.class, cb);
	}

	/**
	 * On success it removes the id from praisedIds, lowers the cached praise count, saves the
	 * praised set and posts the praise notification.
	 */
	public void requestCancelPraiseInfo(final Context context, final int infoId, final ActionTask.ResultCallback<ResponseBean> callback) {
		ResultCallback<ResponseBean> cb = new ResultCallback<ResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						praisedIds.remove(infoId);
						reduceCachedPariseCount(infoId);
						storePraise(context);
						NotificationCenter.getInstance().notify("NOTIFICATION_PRIASE_UPDATE", null);
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		CancelPraiseInfoRequest action = new CancelPraiseInfoRequest(context, infoId);
		ActionTask.execute(action, ResponseBean.class, cb);
	}

	/**
	 * On success it lowers the cached comment count and drops the id from the article's
	 * newest-comments list; the hot list and cachedComments are not edited. Exceptions in that
	 * update are swallowed, so the notification and callback still run.
	 */
	public void requestDeleteComment(Context context, final int infoId, final long commentId,
			final ActionTask.ResultCallback<ResponseBean> callback) {
		DelInfoComment action = new DelInfoComment(context, infoId, commentId);
		ResultCallback<ResponseBean> cb = new ResultCallback<ResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					try {
						subtractCachedCommentCount(infoId);
						List<Long> commentIds = cachedInfoCommentIds.get(infoId);
						if (commentIds != null) {
							// Boxing to Long matters: remove(Object) removes the id, while a plain
							// long would not match remove(int) and List.remove would not remove by
							// value.
							commentIds.remove(Long.valueOf(commentId));
						}
					} catch (Exception e) {
					}

					NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_UPDATE", null);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, ResponseBean.class, cb);
	}

	/**
	 * Appends one page, after lastId, to the article's newest-comments list. Then it fetches any
	 * replied-to comments that aren't cached yet, and only after that calls back.
	 */
	public void requestLoadMoreComments(final Context context, final int infoId, final long lastId, final int limit,
			final ActionTask.ResultCallback<InfoCommentsResponseBean> callback) {
		LoadMoreInfoComments infoComments = new LoadMoreInfoComments(context, infoId, lastId, limit);
		ResultCallback<InfoCommentsResponseBean> cb = new ResultCallback<InfoCommentsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, final InfoCommentsResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						if (bean.getComments() != null) {
							List<Long> queriedIds = new ArrayList<Long>();
							for (InfoCommentBean commentBean : bean.getComments()) {
								queriedIds.add(commentBean.getId());
								cachedComments.put(commentBean.getId(), commentBean);
							}
							List<Long> commentIds = cachedInfoCommentIds.get(infoId);
							if (commentIds == null) {
								commentIds = new ArrayList<Long>();
								cachedInfoCommentIds.put(infoId, commentIds);
							}
							synchronized (commentIds) {
								commentIds.addAll(queriedIds);
							}
							List<Long> commentIdsToQuery = new ArrayList<Long>();
							for (InfoCommentBean commentBean : bean.getComments()) {
								if (commentBean.getToCommentId() != null) {
									if (cachedComments.get(commentBean.getToCommentId()) == null) {
										commentIdsToQuery.add(commentBean.getToCommentId());
									}
								}
							}
							if (commentIdsToQuery.size() > 0) {
								queryCommentsByIds(context, commentIdsToQuery, new ResultCallback<InfoCommentsResponseBean>() {
									@Override
									public void actionFinished(ActionRequest cRequest, ActionResponse cResponse, InfoCommentsResponseBean cBean) {
										if (callback != null) {
											// The caller's bean takes the status of the replied-to
											// fetch, or "0" if that bean is null, so a failed
											// second step shows up as a failed load. The callback
											// gets the second request and response.
											bean.setStatus(cBean != null ? cBean.getStatus() : "0");
											callback.actionFinished(cRequest, cResponse, bean);
										}
									}
								});
								return;
							}
						}
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		ActionTask.execute(infoComments, InfoCommentsResponseBean.class, cb);
	}

	/**
	 * On success it adds the id to praisedIds, raises the cached praise count, saves the praised
	 * set and posts the praise notification.
	 */
	public void requestPraiseInfo(final Context context, final int infoId, final ActionTask.ResultCallback<ResponseBean> callback) {
		ResultCallback<ResponseBean> cb = new ResultCallback<ResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						praisedIds.add(infoId);
						addCachedPraiseCount(infoId);
						storePraise(context);
						NotificationCenter.getInstance().notify("NOTIFICATION_PRIASE_UPDATE", null);
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		PraiseInfoRequest action = new PraiseInfoRequest(context, infoId);
		ActionTask.execute(action, ResponseBean.class, cb);
	}

	/**
	 * Reloads the newest comments of an article up to limit. Unlike load-more, it swaps in a fresh
	 * id list instead of appending to the old one.
	 */
	public void requestRefreshComments(final Context context, final int infoId, final int limit,
			final ActionTask.ResultCallback<InfoCommentsResponseBean> callback) {
		RefreshInfoComments action = new RefreshInfoComments(context, infoId, limit);
		ResultCallback<InfoCommentsResponseBean> cb = new ResultCallback<InfoCommentsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, final InfoCommentsResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						if (bean.getComments() != null) {
							List<Long> queriedIds = new ArrayList<Long>();
							for (InfoCommentBean commentBean : bean.getComments()) {
								queriedIds.add(commentBean.getId());
								cachedComments.put(commentBean.getId(), commentBean);
							}
							// A new list replaces the old one, so readers already locked on the
							// old list keep a consistent view while later reads see the refreshed
							// ids.
							cachedInfoCommentIds.put(infoId, queriedIds);

							// fetch replied-to comments that are not cached yet
							List<Long> commentIdsToQuery = new ArrayList<Long>();
							for (InfoCommentBean commentBean : bean.getComments()) {
								if (commentBean.getToCommentId() != null) {
									if (cachedComments.get(commentBean.getToCommentId()) == null) {
										commentIdsToQuery.add(commentBean.getToCommentId());
									}
								}
							}
							if (commentIdsToQuery.size() > 0) {
								queryCommentsByIds(context, commentIdsToQuery, new ResultCallback<InfoCommentsResponseBean>() {
									@Override
									public void actionFinished(ActionRequest cRequest, ActionResponse cResponse, InfoCommentsResponseBean cBean) {
										if (callback != null) {
											bean.setStatus(cBean != null ? cBean.getStatus() : "0");
											callback.actionFinished(cRequest, cResponse, bean);
										}
									}
								});
								return;
							}
						}
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		ActionTask.execute(action, InfoCommentsResponseBean.class, cb);
	}

	/**
	 * On success it lowers the cached fav count (never below zero), removes the favourite from
	 * favs, saves it and posts the favourites-changed notification.
	 */
	public void requestRemoveFav(final Context context, final int infoId, final ActionTask.ResultCallback<ResponseBean> callback) {
		ResultCallback<ResponseBean> cb = new ResultCallback<ResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					reduceCachedFavCount(infoId);
					favs.remove(infoId);
					storeFavs(context);
					NotificationCenter.getInstance().notify("NOTIFICATION_INFO_FAV_CHANGE", null);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		RemoveFavInfo action = new RemoveFavInfo(context, infoId);
		ActionTask.execute(action, ResponseBean.class, cb);
	}

	/**
	 * Sends the praise, comment and user ids. On success the passed praise bean is changed in
	 * place to thank 1; the callback gets the raw result either way.
	 */
	public void requestThankPraiseInfoComment(Context context, final PraiseInfoCommentBean praise,
			final ActionTask.ResultCallback<ResponseBean> callback) {
		ActionTask.execute(
			new ThankPraiseInfoCommentRequest(context, praise.getId(),
					praise.getCommentId(), praise.getUserId()), ResponseBean.class, new ResultCallback<ResponseBean>() {

				@Override
				public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
					if (response.isSuccess() && bean != null && bean.isSuccess()) {
						praise.setThank(1);
					}
					if(callback != null){
						callback.actionFinished(request, response, bean);
					}
				}
			});
	}

	public void saveTvBonusRecommends(Context context, int...bonusRecommendIds) {
		// A null array returns at once without saving; otherwise the ids are added to the set and
		// the whole set is saved.
		if( bonusRecommendIds == null ){
			return;
		}
		for(int id : bonusRecommendIds){
			this.tvBonusRecommendIds.add(id);
		}
		FileUtil.save(context, "KEY_FILE_TV_BONUS_RECOMMENDS", tvBonusRecommendIds);
	}

	/**
	 * Search results are indexed into infoById, so later getCachedInfo calls find them, but they
	 * are not added to any category list or hasMoreMap.
	 */
	public void searchInfos(Context context, String keyword, final List<Integer> cats, final int page, final int count,
			final Long userId, final ActionTask.ResultCallback<InfosResponseBean> callback) {
		ResultCallback<InfosResponseBean> cb = new ResultCallback<InfosResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					if (bean.getInfos() != null) {
						for (InfoBean b : bean.getInfos()) {
							infoById.put(b.getId(), b);
						}
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};
		ActionTask.execute(new LoadInfosAction(context, keyword, cats, page, count, userId), InfosResponseBean.class, cb);
	}

	public void sendCommentInfo(final Context context, final int infoId, final CommentBean comment,
			final ActionTask.ResultCallback<ResponseBean> callback) {
		// Runs on a background queue because the photo upload happens before the comment action.
		// If uploadPhotos returns false, the comment is not sent and the callback gets a
		// PlainAction with a null bean.
		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
			@Override
			public void run() {
				if (!PhotoUtil.uploadPhotos(context, comment.getImage())) {
					if (callback != null) {
						callback.actionFinished(null, new PlainAction(), null);
					}
					return;
				}
				ResultCallback<IdResponseBean> cb = new ResultCallback<IdResponseBean>() {
					@Override
					public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean bean) {
						if (response.isSuccess()) {
							if (bean != null && bean.isSuccess()) {
								addCachedCommentCount(infoId);
								try {
									// With a server id of 0 only the count is raised; otherwise a
									// copy of the comment is cached under the new id for the
									// current user with the current time.
									if (bean.getId() != 0) {
										InfoCommentBean cb = JsonUtil.copyBean(comment, InfoCommentBean.class);
										cb.setUserId(ContextManager.getInstance().getCurrentUser().getId());
										cb.setId(bean.getId());
										cb.setInfoId(infoId);
										cb.setCreateTime(System.currentTimeMillis());
										cachedComments.put(bean.getId(), cb);
										List<Long> commentIds = cachedInfoCommentIds.get(infoId);
										if (commentIds == null) {
											commentIds = new ArrayList<Long>();
											cachedInfoCommentIds.put(infoId, commentIds);
										}
										// Inserting at index 0 puts the new comment first,
										// matching the newest-first order of the list.
										commentIds.add(0, bean.getId());
									}
								} catch (Exception e) {
								}
								NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_UPDATE", null);
							}
						}
						if (callback != null) {
							callback.actionFinished(request, response, bean);
						}
					}
				};
				ActionTask.execute(new CommentInfo(context, infoId, comment.getToUserId(), comment.getToCommentId(), comment.getComment(),
						comment.getImage(), comment.getImageDesc(), comment.getExtra()), IdResponseBean.class, cb);
			}
		});
	}

	/**
	 * Public so other code can save praisedIds; the request methods in this class call it after
	 * each change to the set.
	 */
	public void storePraise(Context context) {
		FileUtil.save(context, "KEY_FILE_PRAISE_INFO", this.praisedIds);
	}

	/**
	 * Cache-first single-stat lookup: a cached stat is handed over at once with a CachedAction and
	 * no request. On that path the callback is called without a null check, so callers must pass
	 * one.
	 */
	public void queryInfoState(Context context, final int infoId, final ResultCallback<InfoStatBean> callback) {

		InfoStatBean cs = getCachedInfoState(infoId);
		if( cs != null){
			callback.actionFinished(null, new CachedAction(), cs);
			return;
		}

		ResultCallback<InfoStateResponseBean> cb = new ResultCallback<InfoStateResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, InfoStateResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						// update info stat comment count.
						try {
							List<InfoCommentBean> comments = getCachedInfoComments(infoId);
							if (comments != null) {
								// Never lets the server count fall below the comments already
								// cached locally. Example: the server says 4 while 6 newest
								// comments are cached, so the stat stores 6.
								if (comments.size() > bean.getInfoStat().getCommentCount()) {
									bean.getInfoStat().setCommentCount(comments.size());
								}
							}
						} catch (Exception e) {
						}
						try {
							// Put under its own try, so a stat without its inner bean skips
							// caching while the callback still runs.
							cachedInfoStates.put(bean.getInfoStat().getInfoId(), bean.getInfoStat());
						} catch (Exception e) {
						}
					}
				}
				if (callback != null) {
					// The callback gets the inner InfoStatBean, not the response bean, or null
					// when no bean came back.
					callback.actionFinished(request, response, bean != null ? bean.getInfoStat() : null);
				}
			}
		};
		GetInfoStat action = new GetInfoStat(context, infoId);
		ActionTask.execute(action, InfoStateResponseBean.class, cb);

	}

	/**
	 * Overload that takes vip and urt from the caller instead of reading ContextManager; the
	 * caching and photo downloads match the other queryTvLogoutRecommends.
	 */
	public void queryTvLogoutRecommends(Context ctx, boolean vip, Integer urt, final ActionTask.ResultCallback<ResponseBean> callback) {
		RecommendTvExitAction action = new RecommendTvExitAction(ctx, vip, urt);

		ResultCallback<RecommendsResponseBean> cb = new ResultCallback<RecommendsResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean bean) {
				if (response.isSuccess()) {
					if (bean != null && bean.isSuccess()) {
						tvLogoutRecommends = bean.getRecommends();
						for(RecommendBean b : bean.getRecommends()){
							if( b.getPhoto() != null && b.getPhoto().trim().length() > 0) {
								PhotoUtil.downloadPhoto(AppManager.getInstance().getAppContext(), b.getPhoto());
							}
						}
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		};

		ActionTask.execute(action, RecommendsResponseBean.class, cb);

	}
}
