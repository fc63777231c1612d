/*
 * Singleton manager that caches content items ("infos") and their related data: stats, comments,
 * favourites, praise marks, feeds, recommendations, encouragement, partake pages and hot search
 * keys. It fills these caches from network responses and saves several of them through FileUtil.
 * initImpl restores the saved state and, when a user is logged in, asks the server for that user's
 * favourites. Most request methods pass a protocol request to NetworkTask.execute; their listener
 * updates the caches only when the checks pass, then forwards the response to the caller's
 * callback. Comment beans are stored once in commentsCache by id, while per-info id lists keep
 * their order. Local praise, favourite and comment actions also adjust the cached stat counters in
 * place.
 */
package com.talrizo.core.business.infos;

import android.content.Context;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.EncourageBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoCommentBean;
import com.talrizo.core.bean.InfoFavBean;
import com.talrizo.core.bean.InfoFeedBean;
import com.talrizo.core.bean.InfoStatBean;
import com.talrizo.core.bean.PartakeInfoBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.response.BooleanResponseBean;
import com.talrizo.core.bean.response.EncourageResponseBean;
import com.talrizo.core.bean.response.FavInfoResponseBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.InfoCommentsResponseBean;
import com.talrizo.core.bean.response.InfoFeedsResponseBean;
import com.talrizo.core.bean.response.InfoStateResponseBean;
import com.talrizo.core.bean.response.InfoStatesResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.KeysResponseBean;
import com.talrizo.core.bean.response.PartakeInfosResponseBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.AbstractManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.data.SoftRefCache;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;
import com.talrizo.core.network.action.NetworkTask.INetworkListener;
import com.talrizo.core.protocol.SimpleFailResponse;
import com.talrizo.core.protocol.SimpleResponse;
import com.talrizo.core.protocol.info.encourage.EncourageRequest;
import com.talrizo.core.protocol.info.feed.LoadMoreInfoFeedRequest;
import com.talrizo.core.protocol.info.feed.RefreshInfoFeedRequest;
import com.talrizo.core.protocol.info.infos.GetInfosRequest;
import com.talrizo.core.protocol.info.infos.InfosLoadmoreRequest;
import com.talrizo.core.protocol.info.infos.InfosRefreshRequest;
import com.talrizo.core.protocol.info.infos.LoadInfosRequest;
import com.talrizo.core.protocol.info.recommend.ListRecommendsRequest;
import com.talrizo.core.protocol.sns.comment.info.CancelPraiseInfoCommentRequest;
import com.talrizo.core.protocol.sns.comment.info.CommentInfoRequest;
import com.talrizo.core.protocol.sns.comment.info.GetInfoCommentByIdsRequest;
import com.talrizo.core.protocol.sns.comment.info.GetInfoStateReqeust;
import com.talrizo.core.protocol.sns.comment.info.GetInfoStatesReqeust;
import com.talrizo.core.protocol.sns.comment.info.GetInfocommentPageRquest;
import com.talrizo.core.protocol.sns.comment.info.LoadMoreInfoCommentsRequest;
import com.talrizo.core.protocol.sns.comment.info.PraiseInfoCommentRequest;
import com.talrizo.core.protocol.sns.comment.info.RefreshInfoCommentsRequest;
import com.talrizo.core.protocol.sns.info.LoadPartakeInfosRequest;
import com.talrizo.core.protocol.sns.praise.CancelPraiseInfoRequest;
import com.talrizo.core.protocol.sns.praise.IsInfoPraisedRequest;
import com.talrizo.core.protocol.sns.praise.PraiseInfoRequest;
import com.talrizo.core.protocol.user.hot.GetHotInfoKeysRequest;
import com.talrizo.core.protocol.user.info.BackupFavInfoRequest;
import com.talrizo.core.protocol.user.info.RecoverFavInfoRequest;
import com.talrizo.core.thread.CommonAsyncTask;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InfosManager extends AbstractManager {

	/**
	 * File key under which storeInfos saves the per-category info map and initImpl reads it back
	 * as arrays of JSON maps.
	 */
	private static final String KEY_FILE_INFOS = "KEY_FILE_INFOS";

	/**
	 * File key for the last successful recommends response, written by storeRecommends and read in
	 * initImpl.
	 */
	private static final String KEY_FILE_RECOMMENDS = "KEY_FILE_RECOMMENDS";

	/**
	 * File key for the last successful encourage response, written by storeEncourage and read in
	 * initImpl.
	 */
	private static final String KEY_FILE_ENCOURAGE = "KEY_FILE_ENCOURAGE";

	/**
	 * Eagerly created single instance; every caller reaches the shared caches through getInstance.
	 */
	private static final InfosManager instance = new InfosManager();

	/**
	 * Set as the first step of initImpl and reported by hasInited().
	 */
	private boolean hasInited;

	/**
	 * Category id to its info list in page order. refreshInfos replaces a category's list,
	 * loadMoreInfos appends to it, and storeInfos saves the whole map.
	 */
	private Map<Integer, List<InfoBean>> infos = new ConcurrentHashMap<Integer, List<InfoBean>>();

	/**
	 * Category id to whether the last page was full; hasMore reads a missing entry as true.
	 */
	private Map<Integer, Boolean> hasMores = new ConcurrentHashMap<Integer, Boolean>();

	/**
	 * Info id to bean lookup. Every path that receives infos fills it, and getCachedInfo also
	 * fills it lazily. It is not saved to a file.
	 */
	private Map<Integer, InfoBean> cache = new ConcurrentHashMap<Integer, InfoBean>();

	/**
	 * Replaced only by a successful requestRecommends; otherwise keeps the value restored from
	 * file, or null.
	 */
	private RecommendsResponseBean recommendsResponseBean;

	private EncourageResponseBean encourageResponseBean;
	
	/**
	 * User id to that user's partake pages in arrival order; loading page 0 empties the list
	 * first.
	 */
	private Map<Long, List<PageResult<PartakeInfoBean>>> partakeInfosCache = new ConcurrentHashMap<Long, List<PageResult<PartakeInfoBean>>>();

	public static InfosManager getInstance() {
		return instance;
	}

	@Override
	protected boolean hasInited() {
		return hasInited;
	}

	/**
	 * Restores each saved cache in turn. A null file result leaves the matching in-memory
	 * collection empty instead of failing.
	 */
	@Override
	protected void initImpl(Context context) {
		this.hasInited = true;
		this.recommendsResponseBean = FileUtil.loadObject(context, KEY_FILE_RECOMMENDS,
				RecommendsResponseBean.class);
		this.encourageResponseBean = FileUtil.loadObject(context, KEY_FILE_ENCOURAGE,
				EncourageResponseBean.class);
		// Infos were saved as a map from category to arrays of plain maps, so each element is
		// converted back with JsonUtil.fromJsonMap. Elements that convert to null are dropped, and
		// categories whose array is null are skipped.
		Map<Integer, Map[]> infoCaches = FileUtil.loadMap(context, KEY_FILE_INFOS, Integer.class, Map[].class);
		if (infoCaches != null) {
			for (Map.Entry<Integer, Map[]> entry : infoCaches.entrySet()) {
				if (entry.getValue() != null) {
					List<InfoBean> infoBeans = new ArrayList<InfoBean>();
					for (Map o : entry.getValue()) {
						InfoBean infoBean = JsonUtil.fromJsonMap(o, InfoBean.class);
						if (infoBean != null){
							infoBeans.add(infoBean);
						}
					}
					this.infos.put(entry.getKey(), infoBeans);
				}
			}
		}
		
		// The favourites set and the two pending-change id lists are restored together, mirroring
		// the three files written by storeFavs.
		List<InfoFavBean> favs = FileUtil.loadList(context, KEY_FILE_INFO_FAVS, InfoFavBean.class);
		List<Integer> addedFavsId = FileUtil.loadList(context, KEY_FILE_INFO_FAVS_ADDED, Integer.class);
		List<Integer> removedFavsId = FileUtil.loadList(context, KEY_FILE_INFO_FAVS_REMOVED, Integer.class);
		if (favs != null) {
			this.favs.addAll(favs);
		}
		if (addedFavsId != null) this.addedFavsId.addAll(addedFavsId);
		if (removedFavsId != null) this.removedFavsId.addAll(removedFavsId);

		// This local Set shadows the infos field inside the rest of the method; the category map
		// is still reached as this.infos.
		Set<Integer> infos = FileUtil.loadSet(context, KEY_FILE_PRAISE_INFO, Integer.class);
		if (infos != null) this.praiseInfos.addAll(infos);
		
		List<InfoFeedBean> infoFeedBeans = FileUtil.loadList(context, KEY_FILE_INFO_FEED, InfoFeedBean.class);
		if (infoFeedBeans != null) {
			this.infoFeeds.addAll(infoFeedBeans);
		}
		
		// Refreshes favourites from the server for the logged-in user. With a null callback the
		// result only flows into mergeFavInfos through requestFavs.
		if (ContextManager.getInstance().isLoggedIn()) {
			InfosManager.getInstance().requestFavs(context, ContextManager.getInstance().getCurrentUser().getId(), null);
		}
		
		LinkedHashSet<String> hotKeys = FileUtil.loadLinkedSet(context, KEY_FILE_INFO_HOT_KEYS, String.class);
		if (hotKeys != null) {
			this.hotKeys.addAll(hotKeys);
		}
	}

	/**
	 * Returns the live cached list, or null when the category was never loaded or restored.
	 */
	public List<InfoBean> getCachedInfos(int cat) {
		return this.infos.get(cat);
	}

	/**
	 * Looks in the id cache first, then scans every category list in turn. The first match is
	 * memoised in cache, and the labelled break leaves both loops. Any exception thrown while
	 * iterating is swallowed, so the method then returns whatever was found, usually null.
	 * Example: id 7 is missing from cache but sits in category 3's list, so it is found, put into
	 * cache, and the next call returns it without scanning.
	 */
	public InfoBean getCachedInfo(int infoId) {
		InfoBean infoBean = cache.get(infoId);
		if (infoBean == null) {
			Collection<List<InfoBean>> collection = this.infos.values();
			try {
				out: for (List<InfoBean> list : collection) {
					try {
						for (InfoBean info : list) {
							if (info.getId() == infoId) {
								cache.put(infoId, info);
								infoBean = info;
								break out;
							}
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		}
		return infoBean;
	}

	/**
	 * Splits the ids into already-cached beans and missing ids, and requests only the missing
	 * ones. When nothing is missing, including an empty id list, the callback runs at once with a
	 * synthetic result: status "1", a SimpleResponse and a null request. Cached beans come first
	 * in the merged result, so the order can differ from infoIds. Example: ids [1,2,3] with 2
	 * cached requests [1,3] and reports [2, then the server's beans].
	 */
	public void queryInfos(Context context, List<Integer> infoIds, final NetworkTask.INetworkListener<InfosResponseBean> callback) {
		final List<InfoBean> infos = new ArrayList<InfoBean>();
		List<Integer> unExist = new ArrayList<Integer>();
		for (Integer i : infoIds) {
			InfoBean info = getCachedInfo(i);
			if (info != null) {
				infos.add(info);
			} else {
				unExist.add(i);
			}
		}
		if (unExist.size() == 0) {
			if (callback != null) {
				InfosResponseBean infosResponseBean = new InfosResponseBean();
				infosResponseBean.setStatus("1");
				infosResponseBean.setInfos(infos);
				callback.actionFinished(null, new SimpleResponse(), infosResponseBean);
			}
		} else {
			NetworkTask.execute(new GetInfosRequest(context, unExist), InfosResponseBean.class, new NetworkTask.INetworkListener<InfosResponseBean>() {
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response, InfosResponseBean result) {
					// On failure the server result reaches the callback unchanged, so the locally
					// found beans are not included.
					if (response.isStatusOK() && result != null && result.isSuccess() && result.getInfos() != null) {
						for(InfoBean info : result.getInfos()){
							cache.put(info.getId(), info);
						}
						infos.addAll(result.getInfos());
						result.setInfos(infos);
					}
					if (callback != null) callback.actionFinished(request, response, result);
				}
			});

		}

	}

	/**
	 * An unknown category counts as having more, so the first load-more attempt is allowed.
	 */
	public boolean hasMore(int cat) {
		Boolean hasMore = hasMores.get(cat);
		return (hasMore == null ? true : hasMore.booleanValue());
	}

	/**
	 * Loads the first page of 20 for a category and replaces its cached list with the returned
	 * list object. The update requires HTTP OK and a non-null list; it does not check
	 * result.isSuccess(). The callback receives the info list, or null when the result is null.
	 */
	public void refreshInfos(final Context context, final int cat, final NetworkTask.INetworkListener<List<InfoBean>> callback) {
		NetworkTask.execute(new InfosRefreshRequest(context, cat, 20), InfosResponseBean.class, new NetworkTask.INetworkListener<InfosResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, InfosResponseBean result) {
				if (response.isStatusOK() && result != null && result.getInfos() != null) {
					infos.put(cat, result.getInfos());
					// More is assumed only when exactly 20 arrived. For example, 20 gives true
					// even if the server has nothing left, and 19 gives false.
					hasMores.put(cat, (result.getInfos() == null ? false : result.getInfos().size() == 20));
					for(InfoBean info : result.getInfos()){
						cache.put(info.getId(), info);
					}
					storeInfos(context);
				}
				if (callback != null) {
					callback.actionFinished(request, response, (result == null ? null : result.getInfos()));
				}
			}
		});
	}

	/**
	 * lastId is passed to the server as the paging cursor. The returned page is appended to the
	 * category list, which is created and registered if absent. Example: 20 cached plus a full
	 * page of 20 gives 40 and hasMore true; a page of 5 gives 25 and false.
	 */
	public void loadMoreInfos(final Context context, final int cat, int lastId, final NetworkTask.INetworkListener<List<InfoBean>> callback) {
		NetworkTask.execute(new InfosLoadmoreRequest(context, cat, lastId, 20), InfosResponseBean.class, new NetworkTask.INetworkListener<InfosResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, InfosResponseBean result) {
				if (response.isStatusOK() && result != null && result.getInfos() != null) {
					// Local name shadows the field, so the map is reached through
					// InfosManager.this.infos.
					List<InfoBean> infos = InfosManager.this.infos.get(cat);
					if (infos == null) {
						infos = new ArrayList<InfoBean>();
						InfosManager.this.infos.put(cat, infos);
					}
					List<InfoBean> resultInfos = result.getInfos();
					if (resultInfos != null) infos.addAll(resultInfos);
					hasMores.put(cat, (result.getInfos() == null ? false : result.getInfos().size() == 20));
					for(InfoBean info : result.getInfos()){
						cache.put(info.getId(), info);
					}
					storeInfos(context);
				}
				if (callback != null) {
					callback.actionFinished(request, response, (result == null ? null : result.getInfos()));
				}
			}
		});
	}

	/**
	 * Writes the whole category map, so each refresh or load-more saves every category, not just
	 * the changed one.
	 */
	private void storeInfos(Context context) {
		FileUtil.save(context, KEY_FILE_INFOS, infos);
	}
	
	public RecommendsResponseBean getCachedRecommends() {
		return this.recommendsResponseBean;
	}

	/**
	 * Only a response with HTTP OK and success replaces and saves the cached recommends; a failed
	 * call keeps the previous value. The callback receives the result either way.
	 */
	public void requestRecommends(final Context context, final NetworkTask.INetworkListener<RecommendsResponseBean> callback) {
		NetworkTask.execute(new ListRecommendsRequest(context), RecommendsResponseBean.class, new NetworkTask.INetworkListener<RecommendsResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, RecommendsResponseBean result) {
				if (response.isStatusOK() && result != null && result.isSuccess()) {
					recommendsResponseBean = result;
					storeRecommends(context);
				}
				if (callback != null)
					callback.actionFinished(request, response, result);
			}
		});
	}
	
	private void storeRecommends(Context context) {
		FileUtil.save(context, KEY_FILE_RECOMMENDS, this.recommendsResponseBean);
	}
	
	
	/**
	 * Returns null until an encourage response has been loaded from file or fetched.
	 */
	public EncourageBean getCachedEncourage(){
		return this.encourageResponseBean != null ? this.encourageResponseBean.getEncourage() : null;
	}

	/**
	 * Same pattern as requestRecommends: replace and save only on a successful result, and always
	 * call back when a callback is given.
	 */
	public void requestEncourage(final Context context, final NetworkTask.INetworkListener<EncourageResponseBean> callback) {
		NetworkTask.execute(new EncourageRequest(context), EncourageResponseBean.class, new NetworkTask.INetworkListener<EncourageResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, EncourageResponseBean result) {
				if (response.isStatusOK() && result != null && result.isSuccess()) {
					encourageResponseBean = result;
					storeEncourage(context);
				}
				if (callback != null) {
					callback.actionFinished(request, response, result);
				}
			}
		});
	}
	
	private void storeEncourage(Context context) {
		FileUtil.save(context, KEY_FILE_ENCOURAGE, this.encourageResponseBean);
	}
	
	
	
	/**
	 * Info id to its stats bean. The add and reduce helpers change these beans in place, so every
	 * holder of a bean sees the new counts.
	 */
	private Map<Integer, InfoStatBean> infoStates = new ConcurrentHashMap<Integer, InfoStatBean>();
	
	public InfoStatBean getCachedInfoState(int infoId) {
		return this.infoStates.get(infoId);
	}
	
	/**
	 * Batch form: always goes to the network without consulting the cache, and caches every
	 * returned stat by its own infoId. It checks result.isSuccess() but not the HTTP status.
	 */
	public void queryInfoState(Context context, List<Integer> infoIds, final NetworkTask.INetworkListener<InfoStatesResponseBean> callback) {
		// Final alias of the callback so the anonymous listener can use it.
		final NetworkTask.INetworkListener<InfoStatesResponseBean> c1 = callback;
		NetworkTask.execute(new GetInfoStatesReqeust(context, infoIds), InfoStatesResponseBean.class, new INetworkListener<InfoStatesResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, InfoStatesResponseBean result) {
				if (result != null && result.isSuccess() && result.getInfoStats() != null) {
					for (InfoStatBean is : result.getInfoStats()) {
						InfosManager.this.infoStates.put(is.getInfoId(), is);
					}
				}
				if (c1 != null) {
					c1.actionFinished(request, response, result);
				}
			}
		});
	}

	/**
	 * A cached stat is delivered synchronously with a SimpleResponse and a null request, and no
	 * request is made. Otherwise the single stat is fetched and cached before the callback, which
	 * receives the stat or null.
	 */
	public void queryInfoState(Context context, final int infoId, final NetworkTask.INetworkListener<InfoStatBean> callback) {
		final InfoStatBean stat = this.getCachedInfoState(infoId);
		if (stat != null) {
			callback.actionFinished(null, new SimpleResponse(), stat);
		} else {
			NetworkTask.execute(new GetInfoStateReqeust(context, infoId), InfoStateResponseBean.class, new INetworkListener<InfoStateResponseBean>() {
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response, InfoStateResponseBean result) {
					if (response.isStatusOK() && result != null && result.isSuccess()) {
						try {
							// The server count is raised to the number of locally cached comments
							// when that is larger; for example, server 3 and 5 cached gives 5. An
							// exception here, such as a missing stat, is printed and the stat is
							// still cached below.
							List<InfoCommentBean> comments = getCachedInfoComments(infoId);
							if (comments != null && comments.size() > result.getInfoStat().getCommentCount()) {
								result.getInfoStat().setCommentCount(comments.size());
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
						try {
							InfosManager.this.infoStates.put(result.getInfoStat().getInfoId(), result.getInfoStat());
						} catch (Exception e) {
						}
					}
					if (callback != null) {
						callback.actionFinished(request, response, (result != null ? result.getInfoStat() : null));
					}

				}
			});
		}
	}
	
	/**
	 * Runs on a background task because the photo upload happens first. Only when
	 * PhotoUtil.uploadPhotos returns true is the comment request sent. Otherwise the callback gets
	 * a SimpleFailResponse and a null result without any comment request being made.
	 */
	public void sendCommentInfo(final Context context, final int infoId, final CommentBean commentBean, final NetworkTask.INetworkListener<ResponseBean> callback) {
		CommonAsyncTask.executeAsync(new Runnable() {
			@Override
			public void run() {
				if(PhotoUtil.uploadPhotos(context, commentBean.getImage())) {
					NetworkTask.execute(new CommentInfoRequest(context, infoId, commentBean.getToUserId(), commentBean.getToCommentId(), commentBean.getComment(), commentBean
							.getImage(), commentBean.getImageDesc()), IdResponseBean.class, new NetworkTask.INetworkListener<IdResponseBean>() {
						@Override
						public void actionFinished(HttpRequest request, HttpResponse response, IdResponseBean result) {
							// On success the cached comment count is incremented even when no
							// local copy of the comment can be built.
							if (response.isStatusOK() && result != null && result.isSuccess()) {
								addCachedCommentCount(infoId);
								try {
									// A zero id means no comment id to cache under, so only the
									// count and the notification happen. Otherwise a copy of the
									// draft gets the current user's id, the server id, the info id
									// and the local time.
									if (result.getId() != 0) {
										InfoCommentBean newCommentBean = JsonUtil.copyBean(commentBean, InfoCommentBean.class);
										newCommentBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
										newCommentBean.setId(result.getId());
										newCommentBean.setInfoId(infoId);
										newCommentBean.setCreateTime(System.currentTimeMillis());
										
										commentsCache.put(result.getId(), newCommentBean);
										
										List<Long> infoComments = infoCommentsCache.get(infoId);
										if (infoComments == null) {
											infoComments = new ArrayList<Long>();
											infoCommentsCache.put(infoId, infoComments);
										}
										// Inserted at index 0 so the new comment appears first in
										// getCachedInfoComments without a refresh.
										infoComments.add(0, result.getId());
									}
								} catch(Exception e) {
								}
								
								NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_UPDATE", null);
							}
							if (callback != null) {
								callback.actionFinished(request, response, result);
							}
	
						}
					});
				}else{
					if(callback != null)callback.actionFinished(null, new SimpleFailResponse(), null);
				}
			}
		});
	}
	
	/**
	 * Info id to comment ids in display order for the normal comment list; the beans themselves
	 * live in commentsCache.
	 */
	private Map<Integer, List<Long>> infoCommentsCache = new ConcurrentHashMap<Integer, List<Long>>();
	
	/**
	 * Info id to comment ids of the hot list filled by loadHotPage; shares commentsCache with the
	 * normal list.
	 */
	private Map<Integer, List<Long>> hotCommentsCache = new ConcurrentHashMap<Integer, List<Long>>();
	
	/**
	 * Comment id to bean, shared by both lists and by reply-target lookups, so a comment that
	 * appears in several places is stored once.
	 */
	private Map<Long, InfoCommentBean> commentsCache = new ConcurrentHashMap<Long, InfoCommentBean>();
	
	/**
	 * Returns null when the info has no id list yet, which differs from an empty list. Ids whose
	 * bean is missing are skipped. The lock on the id list matches the synchronized appends in
	 * requestLoadMoreComments.
	 */
	public List<InfoCommentBean> getCachedInfoComments(int infoId) {
		List<InfoCommentBean> list = null;
		List<Long> ids = this.infoCommentsCache.get(infoId);
		if (ids != null) {
			list = new ArrayList<InfoCommentBean>();
			synchronized (ids) {
				for (Long id : ids) {
					InfoCommentBean commentBean = commentsCache.get(id);
					if (commentBean != null) {
						list.add(commentBean);
					}
				}
			}
		}
		return list;
	}
	
	public InfoCommentBean getCachedInfoComment(long commentId) {
		return this.commentsCache.get(commentId);
	}
	
	/**
	 * Replaces the info's comment id list with the fresh page and caches each bean. Reply targets
	 * (toCommentId) that are not cached are then fetched before the callback runs, so a reply can
	 * show its quoted comment. Example: comments 10 and 11, with 11 replying to uncached 4,
	 * trigger a fetch of [4] first.
	 */
	public void requestRefreshComments(final Context context, final int infoId, int count, final NetworkTask.INetworkListener<InfoCommentsResponseBean> callback) {
		NetworkTask.execute(new RefreshInfoCommentsRequest(context, infoId, count), InfoCommentsResponseBean.class, new INetworkListener<InfoCommentsResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, InfoCommentsResponseBean result) {
				if (response.isStatusOK() && result != null && result.isSuccess() && result.getComments() != null) {
					List<Long> newIds= new ArrayList<Long>();
					for(InfoCommentBean comment : result.getComments()) {
						newIds.add(comment.getId());
						commentsCache.put(comment.getId(), comment);
					}
					infoCommentsCache.put(infoId, newIds);
					
					List<Long> unexists = new ArrayList<Long>();
					for(InfoCommentBean comment : result.getComments()) {
						if (comment.getToCommentId() != null) {
							if (commentsCache.get(comment.getToCommentId()) == null) {
								unexists.add(comment.getToCommentId());
							}
						}
					}
					
					if (unexists.size() > 0) {
						queryCommentsByIds(context, unexists, new INetworkListener<InfoCommentsResponseBean>() {
							@Override
							public void actionFinished(HttpRequest request, HttpResponse response, InfoCommentsResponseBean result2) {
								if (callback != null) {
									// In the delayed path the first result's status is overwritten
									// by the second request's status, or "0" if that result is
									// null. The callback then receives the second request and
									// response objects together with the first result.
									result.setStatus((result2 != null ? result2.getStatus() : "0"));
									callback.actionFinished(request, response, result);
								}
							}
						});
					} else {
						if (callback != null) {
							callback.actionFinished(request, response, result);
						}
					}
				} else {
					if (callback != null) {
						callback.actionFinished(request, response, result);
					}
				}
			}
		});
	}
	
	/**
	 * Same flow as requestRefreshComments, except the new ids are appended after lastId's page
	 * instead of replacing the list. The id list is created if this is the first page seen for the
	 * info.
	 */
	public void requestLoadMoreComments(final Context context, final int infoId, long lastId, int count, final NetworkTask.INetworkListener<InfoCommentsResponseBean> callback) {
		NetworkTask.execute(new LoadMoreInfoCommentsRequest(context, infoId, lastId, count), InfoCommentsResponseBean.class, new INetworkListener<InfoCommentsResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, InfoCommentsResponseBean result) {
				if (response.isStatusOK() && result != null && result.isSuccess() && result.getComments() != null) {
					List<Long> newIds= new ArrayList<Long>();
					for(InfoCommentBean comment : result.getComments()) {
						newIds.add(comment.getId());
						commentsCache.put(comment.getId(), comment);
					}
					
					if (newIds != null) {
						List<Long> allIds = infoCommentsCache.get(infoId);
						if (allIds == null) {
							allIds = new ArrayList<Long>();
							infoCommentsCache.put(infoId, allIds);
						}
						// Locked on the id list so the append does not overlap readers that
						// iterate it under the same lock.
						synchronized (allIds) {
							allIds.addAll(newIds);
						}
					}
					
					List<Long> unexists = new ArrayList<Long>();
					for(InfoCommentBean comment : result.getComments()) {
						if (comment.getToCommentId() != null) {
							if (commentsCache.get(comment.getToCommentId()) == null) {
								unexists.add(comment.getToCommentId());
							}
						}
					}
					
					if (unexists.size() > 0) {
						queryCommentsByIds(context, unexists, new INetworkListener<InfoCommentsResponseBean>() {
							@Override
							public void actionFinished(HttpRequest request, HttpResponse response, InfoCommentsResponseBean result2) {
								if (callback != null) {
									result.setStatus((result2 != null ? result2.getStatus() : "0"));
									callback.actionFinished(request, response, result);
								}
							}
						});
					} else {
						if (callback != null) {
							callback.actionFinished(request, response, result);
						}
					}
				} else {
					if (callback != null) {
						callback.actionFinished(request, response, result);
					}
				}
			}
		});
	}
	
	/**
	 * Caches every returned comment by id; the caller decides how to use the result. The refresh
	 * and load-more methods use it only to fill reply targets.
	 */
	public void queryCommentsByIds(Context context, List<Long> ids, final INetworkListener<InfoCommentsResponseBean> callback) {
		NetworkTask.execute(new GetInfoCommentByIdsRequest(context, ids), InfoCommentsResponseBean.class, new INetworkListener<InfoCommentsResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, InfoCommentsResponseBean result) {
				if (response.isStatusOK() && result != null && result.isSuccess() && result.getComments() != null) {
					for(InfoCommentBean comment : result.getComments()) {
						commentsCache.put(comment.getId(), comment);
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, result);
				}
			}
		});
	}
	
	/**
	 * Changes the cached stat in place; does nothing if the info's stat was never fetched.
	 */
	private void addCachedCommentCount(int infoId) {
		InfoStatBean stat = getCachedInfoState(infoId);
		if (stat != null) {
			stat.setCommentCount(stat.getCommentCount()+1);
		}
	}
	
	/**
	 * File keys for the favourites set and for the ids added and removed since the last backup;
	 * storeFavs writes all three together.
	 */
	private static final String KEY_FILE_INFO_FAVS = "KEY_FILE_INFO_FAVS";
	private static final String KEY_FILE_INFO_FAVS_ADDED = "KEY_FILE_INFO_FAVS_ADDED";
	private static final String KEY_FILE_INFO_FAVS_REMOVED = "KEY_FILE_INFO_FAVS_REMOVED";
	/**
	 * File key for the set of praised info ids written by storePraise.
	 */
	private static final String KEY_FILE_PRAISE_INFO = "KEY_FILE_PRAISE_INFO";
	
	/**
	 * Insertion order is the display order: addFavInfos puts new favourites in front and
	 * mergeFavInfos adds server-only ones at the end. Access here is guarded by locking on the set
	 * itself.
	 */
	private LinkedHashSet<InfoFavBean> favs = new LinkedHashSet<InfoFavBean>();
	/**
	 * Ids favourited locally since the last successful backup; requestBackupFavs sends them and
	 * empties the list on HTTP OK.
	 */
	private List<Integer> addedFavsId = new ArrayList<Integer>();
	/**
	 * Ids unfavourited locally since the last successful backup, handled the same way as
	 * addedFavsId.
	 */
	private List<Integer> removedFavsId = new ArrayList<Integer>();

	public boolean isFavInfo(int id) {
		synchronized(favs) {
			return favs.contains(InfoFavBean.build(id));
		}
	}

	/**
	 * Removes the favourite and records the id as pending removal. It then lowers the cached fav
	 * count, not below zero, saves the three fav files and posts a change notification. Exceptions
	 * from the bookkeeping are swallowed so saving and notifying still happen.
	 */
	public void removeFavInfo(Context context, int id) {
		synchronized(favs) {
			favs.remove(InfoFavBean.build(id));
		}
		try {
			removedFavsId.add(id);
			reduceCachedFavCount(id);
		} catch(Exception e) {
		}
		storeFavs(context);
		NotificationCenter.getInstance().notify("NOTIFICATION_INFO_FAV_CHANGE", null);
	}

	/**
	 * Builds a new list, so callers can change it without touching the cache. Entries are
	 * deduplicated by id: each id keeps its first position but the last bean seen with that id.
	 * Example: A(id 5), B(id 7), C(id 5) gives [C, B].
	 */
	public List<InfoFavBean> getFavs() {
		List<InfoFavBean> favs = new ArrayList<InfoFavBean>();
		LinkedHashSet<Integer> infoIds = new LinkedHashSet<Integer>();
		Map<Integer, InfoFavBean> map = new HashMap<Integer, InfoFavBean>();
		synchronized(this.favs) {
			for(InfoFavBean i : this.favs) {
				infoIds.add(i.getId());
				map.put(i.getId(), i);
			}
		}
		for(Integer id : infoIds) {
			favs.add(map.get(id));
		}
		return favs;
	}

	public void addFavInfo(Context context, int id) {
		addFavInfos(context, Arrays.asList(id));
	}
	
	/**
	 * Skips ids already present, comparing by getId, and puts the new favourites in front of the
	 * existing ones. Example: favs [5,7] plus ids [9,5] gives [9,5,7]. Each new id is also
	 * recorded as pending addition and raises the cached fav count. The notification and save
	 * happen even when nothing was new.
	 */
	public void addFavInfos(Context context, List<Integer> ids) {
		List<Integer> unExist = new ArrayList<Integer>();
		synchronized(favs) {
			for(Integer id: ids) {
				boolean exist = false;
				for(InfoFavBean infoFavBean : favs) {
					if (infoFavBean.getId() == id) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					unExist.add(id);
				}
			}
		}
		if (unExist.size() > 0) {
			List<InfoFavBean> newFavs = new ArrayList<InfoFavBean>();
			for(Integer id: unExist) {
				InfoFavBean favBean = new InfoFavBean();
				favBean.setId(id);
				newFavs.add(favBean);
				try {
					addedFavsId.add(id);
					addCachedFavCount(id);
				} catch(Exception e) {
				}
			}
			// A LinkedHashSet has no insert-at-front, so the set is rebuilt as new entries
			// followed by the previous ones, all under the lock.
			LinkedHashSet<InfoFavBean> cache = new LinkedHashSet<InfoFavBean>();
			synchronized(favs) {
				cache.addAll(favs);
				favs.clear();
				favs.addAll(newFavs);
				favs.addAll(cache);
			}
		}
		NotificationCenter.getInstance().notify("NOTIFICATION_INFO_FAV_CHANGE", null);
		storeFavs(context);
	}

	/**
	 * Adds server favourites whose id is not already present, appending them after the local ones
	 * so local order is kept. Pending added and removed lists are not touched.
	 */
	public void mergeFavInfos(Context context, List<InfoFavBean> newFavs) {
		List<InfoFavBean> unExist = new ArrayList<InfoFavBean>();
		synchronized(favs) {
			for(InfoFavBean newFav : newFavs) {
				boolean exist = false;
				for(InfoFavBean infoFavBean : favs) {
					if (infoFavBean.getId() == newFav.getId()) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					unExist.add(newFav);
				}
			}
			favs.addAll(unExist);
		}
		NotificationCenter.getInstance().notify("NOTIFICATION_INFO_FAV_CHANGE", null);
		storeFavs(context);
	}
	
	/**
	 * Sends the full favourites list as JSON, deduplicated by id as in getFavs, together with the
	 * pending added and removed id lists. The set is read without its lock, and any exception
	 * during that read is swallowed, which leaves a partial list. Only HTTP OK, without a success
	 * check, clears the pending lists and saves.
	 */
	public void requestBackupFavs(final Context context, final NetworkTask.INetworkListener<ResponseBean> callback) {
		LinkedHashSet<Integer> infos = new LinkedHashSet<Integer>();
		Map<Integer, InfoFavBean> infoMap = new HashMap<Integer, InfoFavBean>();
		try {
			for(InfoFavBean fav : favs) {
				infos.add(fav.getId());
				infoMap.put(fav.getId(), fav);
			}
		} catch(Exception e) {
		}
		List<InfoFavBean> ll = new ArrayList<InfoFavBean>();
		for(Integer id : infos) {
			ll.add(infoMap.get(id));
		}
		NetworkTask.execute(new BackupFavInfoRequest(context, JsonUtil.toJsonString(ll), addedFavsId, removedFavsId), ResponseBean.class, new NetworkTask.INetworkListener<ResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, ResponseBean result) {
				if (response.isStatusOK()) {
					try {
						addedFavsId.clear();
						removedFavsId.clear();
						storeFavs(context);
					} catch (Exception e) {
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, result);
				}
			}
		});
	}
	
	/**
	 * Fetches a user's favourites as a JSON string, parses it and deduplicates it in place by id.
	 * For the current user the list is merged into the local set; for anyone else it goes into
	 * SoftRefCache for getCachedFavs. An empty list for the current user is not merged.
	 */
	public void requestFavs(final Context context, final long userId, final NetworkTask.INetworkListener<FavInfoResponseBean> callback) {
		NetworkTask.execute(new RecoverFavInfoRequest(context, userId), FavInfoResponseBean.class, new NetworkTask.INetworkListener<FavInfoResponseBean>() {
			@Override
			public void actionFinished(HttpRequest httpRequest, HttpResponse httpResponse, FavInfoResponseBean result) {
				if (httpResponse.isStatusOK() && result != null && result.isSuccess()) {
					List<InfoFavBean> favs = JsonUtil.fromJsonStringToList(result.getFavInfo(), InfoFavBean.class);
					if (favs != null) {
						try {
							LinkedHashSet<Integer> infos = new LinkedHashSet<Integer>();
							Map<Integer, InfoFavBean> infoMap = new HashMap<Integer, InfoFavBean>();
							for(InfoFavBean fav : favs) {
								infos.add(fav.getId());
								infoMap.put(fav.getId(), fav);
							}
							favs.clear();
							for(Integer id : infos) {
								favs.add(infoMap.get(id));
							}
						} catch(Exception e) {
						}
					}
					if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
						if (favs != null && favs.size() > 0) {
							mergeFavInfos(context, favs);
						}
					} else {
						// Key is the fixed prefix plus the user id; getCachedFavs builds the same
						// key.
						SoftRefCache.getInstance().putObject("KEYSR_O_INFO_FAV_" + userId, favs);
					}
				}
				if (callback != null) {
					callback.actionFinished(httpRequest, httpResponse, result);
				}
			}
		});
	}
	
	/**
	 * The current user gets a fresh deduplicated copy of the local set. Another user gets whatever
	 * requestFavs last stored in SoftRefCache, which may be null.
	 */
	public List<InfoFavBean> getCachedFavs(long userId) {
		return (userId == ContextManager.getInstance().getCurrentUser().getId() ? getFavs() : (List<InfoFavBean>) SoftRefCache.getInstance().getObject("KEYSR_O_INFO_FAV_" + userId));
	}
	
	/**
	 * Bumps the cached fav count in place; skipped when the stat is not cached.
	 */
	private void addCachedFavCount(int infoId) {
		InfoStatBean stat = getCachedInfoState(infoId);
		if (stat != null) {
			stat.setFavCount(stat.getFavCount()+1);
		}
	}
	
	/**
	 * Lowers the cached fav count, but only when it is above zero, so it cannot go negative.
	 */
	private void reduceCachedFavCount(int infoId) {
		InfoStatBean stat = getCachedInfoState(infoId);
		if (stat != null && stat.getFavCount() > 0) {
			stat.setFavCount(stat.getFavCount()-1);
		}
	}

	/**
	 * Saves the set and both pending lists in one step so the three files stay consistent with
	 * each other.
	 */
	private void storeFavs(Context context) {
		FileUtil.save(context, KEY_FILE_INFO_FAVS, favs);
		FileUtil.save(context, KEY_FILE_INFO_FAVS_ADDED, addedFavsId);
		FileUtil.save(context, KEY_FILE_INFO_FAVS_REMOVED, removedFavsId);
	}

	/**
	 * Ids of infos the current user has praised, saved by storePraise and restored in initImpl.
	 */
	private Set<Integer> praiseInfos = new HashSet<Integer>();
	
	public boolean isPraised(int infoId) {
		return praiseInfos.contains(infoId);
	}
	
	/**
	 * On a successful praise, records the id, bumps the cached praise count, saves the set and
	 * notifies listeners. A failure changes nothing locally.
	 */
	public void requestPraiseInfo(final Context context, final int infoId, final NetworkTask.INetworkListener<ResponseBean> callback) {
		NetworkTask.execute(new PraiseInfoRequest(context, infoId), ResponseBean.class, new NetworkTask.INetworkListener<ResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, ResponseBean result) {
				if (response.isStatusOK() && result != null && result.isSuccess()) {
					praiseInfos.add(infoId);
					addCachedPraiseCount(infoId);
					storePraise(context);
					NotificationCenter.getInstance().notify("NOTIFICATION_PRIASE_UPDATE", null);
				}
				if (callback != null) {
					callback.actionFinished(request, response, result);
				}
			}
		});

	}
	
	/**
	 * Mirror of requestPraiseInfo: on success it removes the id, lowers the cached count, saves
	 * and notifies.
	 */
	public void requestCancelPraiseInfo(final Context context, final int infoId, final NetworkTask.INetworkListener<ResponseBean> callback) {
		NetworkTask.execute(new CancelPraiseInfoRequest(context, infoId), ResponseBean.class, new NetworkTask.INetworkListener<ResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, ResponseBean result) {
				if (response.isStatusOK() && result != null && result.isSuccess()) {
					praiseInfos.remove(infoId);
					reduceCachedPariseCount(infoId);
					storePraise(context);
					NotificationCenter.getInstance().notify("NOTIFICATION_PRIASE_UPDATE", null);
				}
				if (callback != null) {
					callback.actionFinished(request, response, result);
				}
			}
		});
	}
	
	/**
	 * Bumps the cached praise count in place; skipped when the stat is not cached.
	 */
	private void addCachedPraiseCount(int infoId) {
		InfoStatBean stat = getCachedInfoState(infoId);
		if (stat != null) {
			stat.setPraiseCount(stat.getPraiseCount()+1);
		}
	}
	
	/**
	 * The > 0 guard already keeps the count at zero or above; for example, a count of 1 becomes 0
	 * and a count of 0 stays 0.
	 */
	private void reduceCachedPariseCount(int infoId) {
		InfoStatBean stat = getCachedInfoState(infoId);
		if (stat != null && stat.getPraiseCount() > 0) {
			long newCount = stat.getPraiseCount()-1;
			stat.setPraiseCount(Math.max(0, newCount));
		}
	}

	/**
	 * Ids whose praise state was confirmed by the server in this process. It is not saved, so
	 * after a restart each info is queried once again.
	 */
	Set<Integer> praiseOp = new HashSet<Integer>();

	/**
	 * After the first confirmed answer, later queries are answered from praiseInfos synchronously
	 * with status "1" and a SimpleResponse. Local praise and cancel calls made afterwards are
	 * therefore reflected without another request.
	 */
	public void queryIsPraised(final Context context, final int infoId, final NetworkTask.INetworkListener<BooleanResponseBean> callback) {
		if (praiseOp.contains(infoId)) {
			if (callback != null) {
				BooleanResponseBean responseBean = new BooleanResponseBean();
				responseBean.setResult(isPraised(infoId));
				responseBean.setStatus("1");
				callback.actionFinished(null, new SimpleResponse(), responseBean);
			}
		} else {
			NetworkTask.execute(new IsInfoPraisedRequest(context, infoId), BooleanResponseBean.class, new NetworkTask.INetworkListener<BooleanResponseBean>() {
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response, BooleanResponseBean result) {
					// The server's answer overwrites the local mark in either direction before the
					// id is recorded in praiseOp.
					if (response.isStatusOK() && result != null && result.isSuccess()) {
						if (result.isResult()) {
							praiseInfos.add(infoId);
						}else{
							praiseInfos.remove(infoId);
						}
						storePraise(context);
						praiseOp.add(infoId);
					}
					if (callback != null) {
						callback.actionFinished(request, response, result);
					}
				}
			});
		}
	}
	

	/**
	 * Writes the whole praised-id set under its file key.
	 */
	public void storePraise(Context context) {
		FileUtil.save(context, KEY_FILE_PRAISE_INFO, praiseInfos);
	}

	
	private static final String KEY_FILE_INFO_FEED = "KEY_FILE_INFO_FEED";
	
	/**
	 * Ordered feed list shared with callers through getCachedInfoFeeds and saved by storeInfoFeed.
	 */
	private List<InfoFeedBean> infoFeeds = new ArrayList<InfoFeedBean>();
	
	/**
	 * A successful result clears the feed and refills it; a null list in a successful result
	 * leaves it empty. The update checks result.isSuccess() but not the HTTP status.
	 */
	public void refreshInfoFeeds(final Context context, int pageSize, final NetworkTask.INetworkListener<InfoFeedsResponseBean> callback) {
		NetworkTask.execute(new RefreshInfoFeedRequest(context, pageSize), InfoFeedsResponseBean.class, new NetworkTask.INetworkListener<InfoFeedsResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, InfoFeedsResponseBean result) {
				if (result != null && result.isSuccess()) {
					infoFeeds.clear();
					if (result.getInfoFeeds() != null) infoFeeds.addAll(result.getInfoFeeds());
					storeInfoFeed(context);
				}
				if (callback != null) {
					callback.actionFinished(request, response, result);
				}
			}
		});
	}
	
	/**
	 * Appends the next page after lastId; the update needs a successful result with a non-null
	 * list.
	 */
	public void loadMoreInfoFeeds(final Context context, long lastId, int pageSize, final NetworkTask.INetworkListener<InfoFeedsResponseBean> callback) {
		NetworkTask.execute(new LoadMoreInfoFeedRequest(context, lastId, pageSize), InfoFeedsResponseBean.class, new NetworkTask.INetworkListener<InfoFeedsResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, InfoFeedsResponseBean result) {
				if (result != null && result.isSuccess() && result.getInfoFeeds() != null) {
					infoFeeds.addAll(result.getInfoFeeds());
					storeInfoFeed(context);
				}
				if (callback != null) {
					callback.actionFinished(request, response, result);
				}
			}
		});
	}
	
	private void storeInfoFeed(Context context) {
		FileUtil.save(context, KEY_FILE_INFO_FEED, infoFeeds);
	}
	
	/**
	 * Returns the live list, so later refreshes and load-mores change what the caller holds.
	 */
	public List<InfoFeedBean> getCachedInfoFeeds() {
		return this.infoFeeds;
	}
	
	/**
	 * Sends the info id, the comment id and the comment author's id. On success it changes the
	 * passed bean in place by marking it praised and adding one to its count, then posts a
	 * comment-praise notification.
	 */
	public void praiseInfoComment(final Context context, final int infoId, final CommentBean commentBean, final NetworkTask.INetworkListener<ResponseBean> callback) {
		NetworkTask.execute(new PraiseInfoCommentRequest(context, infoId, commentBean.getId(), commentBean.getUserId()), ResponseBean.class, new NetworkTask.INetworkListener<ResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, ResponseBean result) {
				if (ResponseBean.isSuccess(result)) {
					commentBean.setPraised(true);
					commentBean.setPraiseCount(commentBean.getPraiseCount() + 1);
					NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_PRAISE_UPDATE", null);
				}
				if (callback != null) callback.actionFinished(request, response, result);
			}
		});
	}

	/**
	 * On success unmarks the passed bean and lowers its count with a floor of zero; for example, 0
	 * stays 0.
	 */
	public void cancelPraiseInfoComment(final Context context, final CommentBean commentBean, final NetworkTask.INetworkListener<ResponseBean> callback) {
		NetworkTask.execute(new CancelPraiseInfoCommentRequest(context, commentBean.getId()), ResponseBean.class, new NetworkTask.INetworkListener<ResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, ResponseBean result) {
				if (ResponseBean.isSuccess(result)) {
					commentBean.setPraised(false);
					commentBean.setPraiseCount(Math.max(0, commentBean.getPraiseCount() -1));
					NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_PRAISE_UPDATE", null);
				}
				if (callback != null) callback.actionFinished(request, response, result);
			}
		});
	}
	
	/**
	 * Same resolution as getCachedInfoComments but over the hot id list: null when none is loaded,
	 * and missing beans are skipped.
	 */
	public List<InfoCommentBean> getCachedHotComments(int infoId) {
		List<InfoCommentBean> list = null;
		List<Long> ids = this.hotCommentsCache.get(infoId);
		if (ids != null) {
			list = new ArrayList<InfoCommentBean>();
			synchronized (ids) {
				for (Long id : ids) {
					InfoCommentBean comment = commentsCache.get(id);
					if (comment != null) list.add(comment);
				}
			}
		}
		return list;
	}
	
	/**
	 * Page 0 empties the hot id list before appending, so it acts as a refresh, while later pages
	 * accumulate. Each bean is cached in commentsCache. A null infoId skips all caching, but the
	 * callback still runs.
	 */
	public void loadHotPage(Context context, final Integer infoId, final int pageIndex, int pageSize,
                            final NetworkTask.INetworkListener<InfoCommentsResponseBean> callback) {
		NetworkTask.execute(new GetInfocommentPageRquest(context, infoId, pageIndex, pageSize, "1"), InfoCommentsResponseBean.class, new NetworkTask.INetworkListener<InfoCommentsResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, InfoCommentsResponseBean result) {
				boolean success = ResponseBean.isSuccess(result);
				if (success) {
					if (infoId != null && result.getComments() != null) {
						List<Long> hotIds = hotCommentsCache.get(infoId);
						if (hotIds == null) {
							hotIds = new ArrayList<Long>();
							hotCommentsCache.put(infoId, hotIds);
						}
						if (pageIndex == 0) {
							hotIds.clear();
						}
						List<Long> newIds= new ArrayList<Long>();
						for(InfoCommentBean comment : result.getComments()) {
							newIds.add(comment.getId());
							commentsCache.put(comment.getId(), comment);
						}
						synchronized (hotIds) {
							hotIds.addAll(newIds);
						}

						try {
							InfoStatBean infoState = getCachedInfoState(infoId);
							if (infoState != null) {
								// The cached comment count is raised to the hot list size when
								// larger. Example: pages 0 and 1 of 10 each give 20 ids, so a stat
								// of 15 becomes 20.
								if (hotIds.size() > infoState.getCommentCount()) {
									infoState.setCommentCount(hotIds.size());
								}
							}
						} catch (Exception e) {}
					}
				}
				if (callback != null) callback.actionFinished(request, response, result);
			}
		});
	}
	
	/**
	 * Search results are cached only in the id lookup map, not in any category list, so
	 * getCachedInfo can find them later but getCachedInfos does not show them.
	 */
	public void searchInfos(Context context, final String keyword, final String cat, int pageIndex, int pageSize, final Long autherId, final NetworkTask.INetworkListener<InfosResponseBean> callback) {
		NetworkTask.execute(new LoadInfosRequest(context, keyword, cat, pageIndex, pageSize, autherId), InfosResponseBean.class, new NetworkTask.INetworkListener<InfosResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, InfosResponseBean result) {
				if (ResponseBean.isSuccess(result) && result.getInfos() != null) {
					for(InfoBean info : result.getInfos()){
						cache.put(info.getId(), info);
					}
				}
				
				if (callback != null) callback.actionFinished(request, response, result);
			}
		});
	}
	
	/**
	 * Returns the live page list for the user, or null before the first successful load.
	 */
	public List<PageResult<PartakeInfoBean>> getCachedPartakeInfos(long userId) {
		return this.partakeInfosCache.get(userId);
	}
	
	/**
	 * Page 0 clears the user's page list, and each successful page is appended as a PageResult.
	 * Info ids on the page that are not cached are then fetched through queryInfos, so the partake
	 * entries can be resolved to info beans. Example: a page referencing infos 3 and 4, with only
	 * 3 cached, fetches [4].
	 */
	public void loadPartakeInfos(final Context context, final long userId, final int pageIndex, final int pageSize, final NetworkTask.INetworkListener<PartakeInfosResponseBean> callback) {
		NetworkTask.execute(new LoadPartakeInfosRequest(context, userId, pageIndex, pageSize), PartakeInfosResponseBean.class, new NetworkTask.INetworkListener<PartakeInfosResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, final HttpResponse response, final PartakeInfosResponseBean result) {
				if (ResponseBean.isSuccess(result)) {
					List<PageResult<PartakeInfoBean>> cache = partakeInfosCache.get(userId);
					if (cache == null) {
						cache = new ArrayList<PageResult<PartakeInfoBean>>();
						partakeInfosCache.put(userId, cache);
					}
					if (pageIndex == 0) {
						cache.clear();
					}
					if (result.getPartakeInfos() != null) {
						cache.add(PageResult.build(pageIndex, result.getPartakeInfos(), ResponseBean.hasMore(result.isLast(), result.getPartakeInfos(), pageSize)));
						List<Integer> unExistInfoIds = new ArrayList<Integer>();
						for(PartakeInfoBean info : result.getPartakeInfos()) {
							if (getCachedInfo(info.getInfoId()) == null) {
								unExistInfoIds.add(info.getInfoId());
							}
						}
						if (unExistInfoIds.size() > 0) {
							// report the partake result once the missing infos have been fetched
							queryInfos(context, unExistInfoIds, new NetworkTask.INetworkListener<InfosResponseBean>() {
								@Override
								public void actionFinished(HttpRequest request, HttpResponse response2, InfosResponseBean result2) {
									// Uses the partake response and result captured from the outer
									// call, so the callback reports the partake load even if
									// fetching the infos failed; only the request object comes
									// from the second call.
									if (callback != null) callback.actionFinished(request, response, result);
								}
							});
						} else {
							if (callback != null) callback.actionFinished(request, response, result);
						}
					} else {
						if (callback != null) callback.actionFinished(request, response, result);
					}
				} else {
					if (callback != null) callback.actionFinished(request, response, result);
				}
			}
		});
	}

	/**
	 * Returns the live set, so additions made by queryHotKeys show up in what the caller holds.
	 */
	public LinkedHashSet<String> getHotKeys() {
		return this.hotKeys;
	}
	
	/**
	 * Insertion-ordered union of the saved keys and every fetched batch. Duplicates are dropped,
	 * and nothing in this class removes keys.
	 */
	private LinkedHashSet<String> hotKeys = new LinkedHashSet<String>();
	
	private static final String KEY_FILE_INFO_HOT_KEYS = "KEY_FILE_INFO_HOT_KEYS";
	
	/**
	 * Takes no callback: a successful response only adds keys to the set and saves it.
	 */
	public void queryHotKeys(final Context context) {
		NetworkTask.execute(new GetHotInfoKeysRequest(context), KeysResponseBean.class, new NetworkTask.INetworkListener<KeysResponseBean>() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response, KeysResponseBean result) {
				if (ResponseBean.isSuccess(result) && result.getKeys() != null) {
					InfosManager.this.hotKeys.addAll(result.getKeys());
					storeHotKeys(context);
				}
			}
		});
	}
	
	private void storeHotKeys(Context context) {
		FileUtil.save(context, KEY_FILE_INFO_HOT_KEYS, this.hotKeys);
	}

}
