/*
 * Fetches advert lists and program pasters for the app's screens, and queues tracking URLs for
 * upload. Each gated placement query checks a SystemConfigManager flag. When the flag is off it
 * answers at once with an empty status "1" bean; otherwise it goes through queryAdvs, which gets
 * the WebView user agent first and then prunes the returned adverts against fetched feeds, infos
 * and topics. Tracking calls add AdvAction entries to pendingActions, write them to a file and
 * send them from a single background thread, so queued hits survive a restart and are replayed
 * from initImpl. Pasters come either from a version-checked SimpleCache copy or from the network,
 * and then pass through a chain of filters.
 */
package com.talrizo.core.business.adv;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.talrizo.core.api.CachedAction;
import com.talrizo.core.api.advert.list.AdvListRequest;
import com.talrizo.core.api.media.paster.ProgramPasterList;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.base.FixedUrlRequest;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.ProgramPasterBean;
import com.talrizo.core.bean.response.AdvertisementsResponseBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ProgramPastersResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Used as a shared singleton through getInstance; the tracking queue and the user agent cache live
 * in this one object.
 */
public class AdvertisementManager extends InitOnceBusiness {

	private final static AdvertisementManager instance = new AdvertisementManager();
	
	/**
	 * One worker thread, so tracking URLs are sent one at a time in queue order.
	 */
	ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Tracking actions not yet sent; the head is the next one to send. Additions from uploadAction
	 * and removals by the drain loop happen under the manager lock and are followed by
	 * saveActions.
	 */
	List<AdvAction> pendingActions = new ArrayList<AdvAction>();
	
	/**
	 * Package names whose adverts queryAdvs may drop from a response while it holds more adverts
	 * than the needed count.
	 */
	HashSet<String> blockedPackages = new HashSet<String>();
	/**
	 * 网络访问的User Agent
	 */
	String userAgent;
	
	/**
	 * 检查当前用户的UserAgent
	 */
	private void checkUa(final Callback2<String> callback) {
		// With no cached agent, a WebView is built inside a task posted to the main thread, and
		// the callback then runs in that task too. With a cached agent the callback runs at once
		// on the caller's thread. If building the WebView throws, the error is dropped and the
		// callback receives whatever userAgent holds, which is null on a first failure.
		if (userAgent == null || userAgent.trim().length() == 0) {
			MainThreadUtil.post(new Runnable(){
				@Override
				public void run() {
					try {
						WebView webView = new com.talrizo.core.ui.webview.WebView(AppManager.getInstance().getTopActivity());
						userAgent = webView.getSettings().getUserAgentString();
					} catch (Exception e) {
					}
					if (callback != null) {
						callback.callback(userAgent);
					}
				}
			});
		} else {
			if (callback != null) {
				callback.callback(userAgent);
			}
		}
	}
	
	/**
	 * Removes adverts whose isAvailable is false. It walks backwards so that removing index i does
	 * not shift entries still to be checked. A null list or a throwing check ends the pass
	 * silently and may leave the list partly cleaned.
	 */
	public static void clearInvaidAdvs(final List<Advertisement> advs) {
		try {
			for (int i = advs.size()-1; i >= 0; i--) {
				if (!advs.get(i).isAvailable()) {
					advs.remove(i);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * True while a drain task is queued or running. processActionQueue checks and sets it under
	 * the manager lock, so a second call while it is true does not submit another task.
	 */
	private boolean uploading = false;
	
	private void processActionQueue() {
		synchronized(this) {
			if (uploading) return;
			uploading = true;
		}
		uploadExecutor.execute(new Runnable(){
			@Override
			public void run() {
				// The loop re-reads pendingActions on every pass, so actions that uploadAction
				// adds while it runs are sent by the same task.
				while(pendingActions.size() > 0) {
					try {
						final AdvAction adv = pendingActions.get(0);
						try {
							String url = adv.getAction();
							// A "=$TS" placeholder in the URL is replaced with the current time in
							// milliseconds, so "t=$TS" becomes "t=" followed by that millisecond
							// count.
							if (url.contains("=$TS")) {
								url = url.replace("=$TS", "=" + System.currentTimeMillis());
							}
							ActionRequest request = new FixedUrlRequest(AppManager.getInstance().getAppContext(), url);
							request.setRetryTimes(3); // 重试3次
							request.setUa(userAgent); 
							// Sent synchronously on the worker thread, with three retries and the
							// cached agent string; any failure is swallowed.
							ActionTask.executeSync(request);
						} catch (Exception e) {
						}
						// The action is removed whether or not its request succeeded, so a URL
						// that always fails cannot keep the loop spinning. Removal is by object,
						// not index, and the following save persists the shorter queue so a
						// restart does not resend it.
						synchronized(AdvertisementManager.this) {
							pendingActions.remove(adv);
						}
						saveActions();
					} catch (Throwable e) {
					}
				}
				synchronized(this) {
					uploading = false;
				}
			}
		});
	}
	
	public static AdvertisementManager getInstance() {
		return instance;
	}

	/**
	 * Counts adverts that report isAvailable. A null collection gives 0; if a check throws, the
	 * count reached so far is returned.
	 */
	public static int getAvailableAdvCount(final Collection<Advertisement> list) {
		int c = 0;
		try {
			for (Advertisement adv : list) {
				if (adv.isAvailable()) {
					c++;
				}
			}
		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * Writes the whole pending list under the file key "KEY_FILE_ADV_ACTIONS", the key initImpl
	 * loads from. The lock keeps uploadAction's locked additions and the drain loop's locked
	 * removal from changing the list mid-write.
	 */
	private void saveActions() {
		synchronized(this) {
			FileUtil.save(AppManager.getInstance().getAppContext(), "KEY_FILE_ADV_ACTIONS", pendingActions);
		}
	}

	
	/**
	 * Inserts advs into list in place: the first at index start, then one every rate+1 positions,
	 * counted after earlier inserts. Example: list [a,b,c,d,e], advs [X,Y], start 1, rate 2, loop
	 * false. At i=1 the list becomes [a,X,b,c,d,e], at i=4 [a,X,b,c,Y,d,e], and at i=7 the adverts
	 * are used up and the loop stops. The bound i <= size allows appending at the end, and a start
	 * past the end inserts nothing.
	 */
	public static <T> void insertAdvList(final List<T> list, final List<T> advs, final int start, final int rate, final boolean loop) {
		try {
			if (list != null && list.size() > 0 && advs != null && advs.size() > 0) {
				t : for (int i = start, indAdv = 0; i <= list.size(); i+=rate+1) {
					if (indAdv >= advs.size()) {//广告已用完
						// Looping restarts from the first advert. It is refused for rate 0 because
						// each step would raise i by one while the insert also grows the list by
						// one, so the bound would never be reached.
						if (loop && rate != 0) {//需要广告循环插入
							indAdv = 0;
						} else {
							break t;
						}
					}
					list.add(i, advs.get(indAdv++));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Null or blank action URLs are dropped before queueing. The file is saved and the drain
	 * requested even when nothing was added; with an empty queue the drain task ends at once.
	 */
	private void uploadAction(final List<AdvAction> actions) {
		if (actions.size() > 0) {
			synchronized(this) {
				for(AdvAction adctions : actions) {
					if (adctions.getAction() == null || adctions.getAction().trim().length() <= 0) {
						continue;
					}
					pendingActions.add(adctions);
				}
			}
		}
		saveActions();
		processActionQueue();
	}

	@Override
	protected boolean isInitialized() {
		return initialized;
	}
	
	boolean initialized = false;

	/**
	 * Keeps pasters whose start and end times both enclose the current time, with both ends
	 * inclusive. A null or empty input is returned as is.
	 */
	public List<ProgramPasterBean> filterPasterByDatetime(List<ProgramPasterBean> pasters){
		if (pasters == null || pasters.size() == 0) {
			return pasters;
		}
		long o = System.currentTimeMillis();
		List<ProgramPasterBean> res = new ArrayList<ProgramPasterBean>();
		for(ProgramPasterBean b : pasters) {
			if (o >= b.getStartTime() && o <= b.getEndTime()) {
				res.add(b);
			}
		}
		return res;
	}
	public List<ProgramPasterBean> filterPasterByGender(List<ProgramPasterBean> pasters){
		if (pasters == null || pasters.size() == 0) {
			return pasters;
		}
		// Filtering is skipped only when the app reports both debug mode and production. Otherwise
		// pasters with no gender always pass, and the rest are checked against the logged-in
		// user's gender, which is null when nobody is logged in.
		if (!AppManager.getInstance().isDebugMode() || !AppManager.getInstance().isProduction()) {
			Integer gender = null;
			if (ContextManager.getInstance().isLoggedIn()) {
				gender = ContextManager.getInstance().getCurrentUser().getGender();
			}
			
			List<ProgramPasterBean> res = new ArrayList<ProgramPasterBean>();
			for(ProgramPasterBean b : pasters) {
				if (b.getGender() != null && b.getGender() != gender) {
					continue;
				}
				res.add(b);
			}
			return res;
		}
		return pasters;
	}
	
	/**
	 * 根据位置信息过滤出有效的活动
	 */
	public List<ProgramPasterBean> filterPasterByLocation(List<ProgramPasterBean> pasters){
		if (pasters == null || pasters.size() == 0) {
			return pasters;
		}
		// Test environments get the list unchanged. Otherwise the result holds only pasters
		// missing at least one of the two GPS points; a paster with both points set is not
		// returned.
		if (AppManager.getInstance().getEnvironment().isTestEnv()) {
			return pasters;
		}
		
		List<ProgramPasterBean> gpsList=new ArrayList<ProgramPasterBean>();
		List<ProgramPasterBean> noGpsList=new ArrayList<ProgramPasterBean>();
		
		for(ProgramPasterBean b : pasters) {
			if (!TextUtils.isEmpty(b.getGpsPoint1()) && !TextUtils.isEmpty(b.getGpsPoint2())) {
				gpsList.add(b);
			} else {
				noGpsList.add(b);
			}
		}
		return noGpsList;
	}
	
	/**
	 * Keeps pasters with no program ids and those whose comma-separated ids contain train exactly;
	 * an empty train keeps everything. Ids are not trimmed, so "12, 34" does not match train "34".
	 */
	public List<ProgramPasterBean> filterPasterByTrain(List<ProgramPasterBean> pasters, String train){
		if (pasters == null || pasters.size() == 0) {
			return pasters;
		}
		
		if (TextUtils.isEmpty(train)) {
			return pasters;
		}
		
		List<ProgramPasterBean> res = new ArrayList<ProgramPasterBean>();
		for(ProgramPasterBean b : pasters) {
			if (b.getProgramIds() == null) {
				res.add(b);
				continue;
			} 
						
			String[] ids = b.getProgramIds().split(",");
			for(int j=0; j<ids.length; j++) {
				if (train.equals(ids[j])) {
					res.add(b);
					break;
				}
			}
		}
		return res;
	}
	
	public List<ProgramPasterBean> filterPasterByVip(List<ProgramPasterBean> pasters){
		if (pasters == null || pasters.size() == 0) {
			return pasters;
		}
		// Uses the same debug-and-production bypass as the gender filter. A logged-in VIP keeps
		// only pasters with vipShow equal to 1, while anyone else keeps every paster.
		if (!AppManager.getInstance().isDebugMode() || !AppManager.getInstance().isProduction()) {
			boolean vip = ContextManager.getInstance().isLoggedIn() && ContextManager.getInstance().isVip();
			
			List<ProgramPasterBean> res = new ArrayList<ProgramPasterBean>();
			for(ProgramPasterBean b : pasters) {
				if (vip) {
					if (b.getVipShow() != null && b.getVipShow() == 1) {
						res.add(b);
					}
				} else {
					res.add(b);
				}
			}
			return res;
		}
		return pasters;
	}
	
	
	@Override
	protected void initImpl(final Context context) {
		// Marked before the queue is loaded, so isInitialized already reports true during the
		// reload.
		initialized = true;
		// Reloads the actions saved by saveActions, keeping only those that still report
		// isAvailable.
		List<AdvAction> actions = FileUtil.loadList(context, "KEY_FILE_ADV_ACTIONS", AdvAction.class);
		if (actions != null) {
			for (AdvAction action : actions) {
				if (action.isAvailable()) {
					pendingActions.add(action);
				}
			}
		}
		// If any loaded entries were dropped, the file is rewritten so they are not read again;
		// for example, 5 loaded and 3 kept triggers a save.
		if (actions != null && pendingActions.size() != actions.size()) {
			saveActions();
		}
		// Replays the restored queue right away. userAgent may still be null here, because nothing
		// in initImpl calls checkUa.
		if (pendingActions.size() > 0) {
			processActionQueue();
		}
		
		// Asks SystemConfigManager to refresh the advert config after the queue has been restored.
		SystemConfigManager.getInstance().refreshAdvConfig();
	}
	
	public void loadProgramPasters(final Context context, final ActionTask.ResultCallback<ProgramPastersResponseBean> callback) {
		// When the config has no paster version, the callback gets three nulls and no request is
		// made.
		if (TextUtils.isEmpty(SystemConfigManager.getInstance().getPasterVersion())) {
			if (callback != null) {
				callback.actionFinished(null, null, null);
			}
			return;
		}
		
		// The cached version is the one queryProgramPasters stored together with the JSON under
		// "KEYSC_S_PASTER_LIST_DATA".
		String localPasterVersion=SimpleCache.getInstance().getString("KEYSC_S_PASTER_VERSION");
		if (!SystemConfigManager.getInstance().getPasterVersion().equals(localPasterVersion)) {
			queryProgramPasters(context, callback);
			return;
		}
		
		String jsonStr=SimpleCache.getInstance().getString("KEYSC_S_PASTER_LIST_DATA");
		if (TextUtils.isEmpty(jsonStr)) {
			queryProgramPasters(context, callback);
			return;
		}
		
		ProgramPastersResponseBean response=JsonUtil.fromJsonString(jsonStr, ProgramPastersResponseBean.class);
		if (response == null || response.getPasters() == null || response.getPasters().size() == 0) {
			queryProgramPasters(context, callback);
			return;
		}
		
		// Served from cache only when the versions match and the cached JSON parses to at least
		// one paster; request and response passed to the callback are then null.
		if (callback != null) {
			callback.actionFinished(null, null, response);
		}
	}
	
	public void prepareProgramPasters(final Context context, final String specialType) {
		// Loads pasters, runs the VIP, gender, location and program filters in that order, and
		// broadcasts the first survivor as JSON through NotificationCenter. Nothing is sent when
		// the load is not a success or no paster remains.
		loadProgramPasters(context, new ActionTask.ResultCallback<ProgramPastersResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, ProgramPastersResponseBean bean) {
				if(!ResponseBean.isSuccess(bean))
					return;
				
				List<ProgramPasterBean> temps=bean.getPasters();
				
				temps=filterPasterByVip(temps);
				temps=filterPasterByGender(temps);
				temps=filterPasterByLocation(temps);
				temps=filterPasterByTrain(temps, specialType);
				
				if (temps != null && temps.size() > 0)  {
					ProgramPasterBean firstBean =temps.get(0);
					String jsonStr=JsonUtil.toJsonString(firstBean);
					NotificationCenter.getInstance().notify("NOTIFICATION_SHOW_PROGRAM_PASTER", jsonStr);
				}
			}
		});
	}
	
	public void queryAdvs(final Context context, final String type, final int num, final Integer neednum, final String typeflag, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		// The list request is built inside the checkUa callback, so it carries the agent string t.
		checkUa(new Callback2<String>(){
			@Override
			public void callback(String t) {
				ActionRequest request = new AdvListRequest(context, type, num, t, typeflag);
				request.setBaseUrl("https://api.adv-service.example/ftadv");
				ActionTask.execute(request, AdvertisementsResponseBean.class, new ActionTask.ResultCallback<AdvertisementsResponseBean>(){
					@Override
					public void actionFinished(final ActionRequest request, final ActionResponse response, final AdvertisementsResponseBean bean) {
						//过滤特殊应用
						try {
							// When neednum is set, adverts from blocked packages are removed from
							// the end backwards, but only while more than neednum adverts remain.
							// Example: neednum 3, five adverts, blocked ones at indices 4, 1 and
							// 0. Index 4 goes (four left), 3 and 2 stay, index 1 goes (three
							// left), and the loop stops, keeping index 0. This runs before the
							// success check, and the try blocks absorb a null bean.
							if (neednum != null && neednum > 0 && bean != null && bean.getAdvers() != null && bean.getAdvers().size() > 0) {
								try {
									for (int i=bean.getAdvers().size()-1;i>=0 && bean.getAdvers().size()>neednum;i--) {
										if (blockedPackages.contains(bean.getAdvers().get(i).getPackageName())) {
											bean.getAdvers().remove(i);
										}
									}
								} catch (Exception e) {
								}
							}
						} catch (Exception e) {
						}
						// Failed responses and empty advert lists go straight to the callback
						// without any content fetches.
						if (!ResponseBean.isSuccess(bean)) {
							if (callback != null) {
								callback.actionFinished(request, response, bean);
							}
							return;
						}
						if (bean.getAdvers() == null || bean.getAdvers().size() <= 0) {
							if (callback != null) {
								callback.actionFinished(request, response, bean);
							}
							return;
						}
						// Collects the feed, info and topic ids the adverts point to. Each
						// non-empty group is fetched so that the adverts can then be checked
						// against the local caches.
						List<Long> topicIds = new ArrayList<Long>();
						List<Integer> infoIds = new ArrayList<Integer>();
						List<Long> feedIds = new ArrayList<Long>();
						for(Advertisement adv : bean.getAdvers()) {
							if (adv.getFeedId() != null) {
								feedIds.add(adv.getFeedId());
							}
							if (adv.getInfoId() != null) {
								infoIds.add(adv.getInfoId());
							}
							if (adv.getTopicId() != null) {
								topicIds.add(adv.getTopicId());
							}
						}
						// pending counts one for the final run() below plus one per started fetch,
						// so the pruning and the callback happen once, after the last of these
						// calls. Example: with feeds and infos to fetch it reaches 3, and the two
						// fetch callbacks plus the final run bring it to 0 in any order, even if a
						// fetch answers synchronously.
						final AtomicInteger pending = new AtomicInteger();
						final Runnable runnable = new Runnable(){
							@Override
							public void run() {
								if (pending.decrementAndGet() <= 0) {
									// Adverts whose feed, info or topic is still not cached after
									// the fetches are removed, walking backwards to keep indices
									// valid.
									for(int i=bean.getAdvers().size()-1;i>=0;i--) {
										Advertisement adv = bean.getAdvers().get(i);
										if (adv.getFeedId() != null && FeedManager.getInstance().getCachedFeed(adv.getFeedId()) == null) {
											bean.getAdvers().remove(i);
										} else if (adv.getInfoId() != null && InfoManager.getInstance().getCachedInfo(adv.getInfoId()) == null) {
											bean.getAdvers().remove(i);
										} else if (adv.getTopicId() != null && GroupManager.getInstance().getCachedGroupTopic(adv.getTopicId()) == null) {
											bean.getAdvers().remove(i);
										}
									}
									if (callback != null) {
										callback.actionFinished(request, response, bean);
									}
								}
							}
						};
						pending.incrementAndGet();
						if (feedIds.size() > 0) {
							pending.incrementAndGet();
							FeedManager.getInstance().fetchFeedsByIds(context, feedIds, new ActionTask.ResultCallback<FeedsResponseBean>(){
								@Override
								public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean bean) {
									runnable.run();
								}
							});
						} 
						if (infoIds.size() > 0) {
							pending.incrementAndGet();
							InfoManager.getInstance().fetchInfos(context, infoIds, new ActionTask.ResultCallback<InfosResponseBean>(){
								@Override
								public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
									runnable.run();
								}
							});
						}
						if (topicIds.size() > 0) {
							pending.incrementAndGet();
							GroupManager.getInstance().fetchTopics(context, topicIds, new ActionTask.ResultCallback<GroupTopicsResponseBean>(){
								@Override
								public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean bean) {
									runnable.run();
								}
							});
						} 
						// This call uses up the initial count of one; without it pending would
						// never reach 0 and the callback would not run.
						runnable.run();
					}
				});			}
			
		});
	}
	
	public void queryFeedListAdv(final Context context, final int num, final Integer neednum, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		// When the flag is off, the callback gets a status "1" bean with an empty list and a
		// CachedAction response at once, without a request; the gated queries below use the same
		// shape. The callback is invoked without a null check here, so it must not be null.
		if (!SystemConfigManager.getInstance().isAdFeedNearby()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "FEED_NEARBY", num, neednum, null, callback);
	}

	public void queryFeedRecommendAdv(final Context context, final int num, final Integer neednum, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		if (!SystemConfigManager.getInstance().isAdFeedRecommend()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "FEED_RECOMMEND", num, neednum, null, callback);
	}

	public void queryHomeTrainBanner(final Context context, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		if (!SystemConfigManager.getInstance().isAdTrainBanner()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "TRAINNING_BANNER", 2, null, null, callback);
	}

	public void queryInfoBanner(final Context context, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		if (!SystemConfigManager.getInstance().isAdDisBanner()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "DISCOVER_RECOMMEND_BANNER", 1, null, null, callback);
	}

	public void queryInfoList(final Context context, final int cat, final int num, final Integer neednum, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		// Categories 1, 3, 4 and 2 map to the diet, motivate, tips and QA placements, each with
		// its own flag. Any other value goes to the QA placement without a flag check.
		switch(cat) {
		case 1:
			if (!SystemConfigManager.getInstance().isAdDisDiet()) {
				AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
				bean.setStatus("1");
				bean.setAdvers(new ArrayList<Advertisement>());
				callback.actionFinished(null, new CachedAction(), bean);
				return;
			}
			queryAdvs(context, "DISCOVER_DIET", num, neednum, null, callback);
			break;
		case 3:
			if (!SystemConfigManager.getInstance().isAdDisMoti()) {
				AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
				bean.setStatus("1");
				bean.setAdvers(new ArrayList<Advertisement>());
				callback.actionFinished(null, new CachedAction(), bean);
				return;
			}
			queryAdvs(context, "DISCOVER_MOTIVATE", num, neednum, null, callback);
			break;
		case 4:
			if (!SystemConfigManager.getInstance().isAdDisTips()) {
				AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
				bean.setStatus("1");
				bean.setAdvers(new ArrayList<Advertisement>());
				callback.actionFinished(null, new CachedAction(), bean);
				return;
			}
			queryAdvs(context, "DISCOVER_TIPS", num, neednum, null, callback);
			break;
		case 2:
			if (!SystemConfigManager.getInstance().isAdDisQa()) {
				AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
				bean.setStatus("1");
				bean.setAdvers(new ArrayList<Advertisement>());
				callback.actionFinished(null, new CachedAction(), bean);
				return;
			}
			queryAdvs(context, "DISCOVER_QA", num, neednum, null, callback);
			break;
		default:
			queryAdvs(context, "DISCOVER_QA", num, neednum, null, callback);
			break;
		}
	}

	public void queryInfoRecommendBanner(final Context context, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		if (!SystemConfigManager.getInstance().isAdDisBanner()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "DISCOVER_RECOMMEND_BANNER", 2, null, null, callback);
	}

	public void queryInfoVideoBanner(final Context context, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		if (!SystemConfigManager.getInstance().isAdInfoVideoBanner()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "DISCOVER_VIDEO_BANNER", 2, null, null, callback);
	}

	public void queryNewBilli(final Context context, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		if (!SystemConfigManager.getInstance().isAdNewBilli()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		// A neednum of 1 lets the blocked-package pruning in queryAdvs shrink the result down to a
		// single advert.
		queryAdvs(context, "NEW_BILLING", 1, 1, null, callback);
	}
	
	/**
	 * On success, the response JSON and the current server paster version are stored together, so
	 * loadProgramPasters can serve later calls from cache until the version changes. The callback
	 * gets the result either way.
	 */
	public void queryProgramPasters(final Context context, final ActionTask.ResultCallback<ProgramPastersResponseBean> callback) {
		ActionTask.execute(new ProgramPasterList(context), ProgramPastersResponseBean.class, new ActionTask.ResultCallback<ProgramPastersResponseBean>(){
			@Override
			public void actionFinished(final ActionRequest request, final ActionResponse response, final ProgramPastersResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					String jsonStr=JsonUtil.toJsonString(bean);
					SimpleCache.getInstance().putString("KEYSC_S_PASTER_LIST_DATA", jsonStr);
					String version = SystemConfigManager.getInstance().getPasterVersion();
					SimpleCache.getInstance().putString("KEYSC_S_PASTER_VERSION", version);
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		});
	}

	public void querySplashAdv(final Context context, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		if (!SystemConfigManager.getInstance().isAdBoot()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "BOOT_SCREEN", 1, null, null, callback);
	}
	
	/**
	 * TV获取开机广告
	 */
	public void querySplashTvAdv(final Context context, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback){
		if (!SystemConfigManager.getInstance().isAdBootTv()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "TV_BOOT_SCREEN", 1, null, null, callback);
	}

	/**
	 * TV获取开机广告
	 */
	public void querySplashYogaTvAdv(final Context context, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback){
		if (!SystemConfigManager.getInstance().isAdBootTv()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "TV_YOGA_BOOT_SCREEN", 1, null, null, callback);
	}
	
	public void queryTopicHot(final Context context, final int num, final Integer neednum, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		if (!SystemConfigManager.getInstance().isAdBbsHot()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "BBS_HOT", num, neednum, null, callback);
	}
	
	public void queryVideoFinish(final Context context, final String videoId, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		// Returns the empty bean for VIP users or once 72 hours (259,200,000 ms) have passed since
		// the time stored under "KEYSC_L_REGIST_TIME". With no stored time the default is now, so
		// that check passes. Example: a time stored four days ago puts the sum before now, and the
		// empty bean is returned.
		if (!SystemConfigManager.getInstance().isAdSufVideo() || ContextManager.getInstance().isVip() || SimpleCache.getInstance().getLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis()) + (72 * 60 * 60 * 1000) < System.currentTimeMillis()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "SUF_VIDEO", 1, null, videoId, callback);
	}
	
	public void queryVideoFinishTv(final Context context,final String adverType, final String videoId, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		// Same gate as queryVideoFinish but without the VIP check; the placement type comes from
		// the caller.
		if (!SystemConfigManager.getInstance().isAdSufVideo() || SimpleCache.getInstance().getLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis()) + (72 * 60 * 60 * 1000) < System.currentTimeMillis()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, adverType, 1, null, videoId, callback);
	}
	
	public void queryVideoPause(final Context context, final String videoId, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		if (!SystemConfigManager.getInstance().isAdPauseVideo() || ContextManager.getInstance().isVip() || SimpleCache.getInstance().getLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis()) + (72 * 60 * 60 * 1000) < System.currentTimeMillis()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "PAUSE_VIDEO", 1, null, videoId, callback);
	}
	
	public void queryVideoPre(final Context context, final String videoId, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		if (!SystemConfigManager.getInstance().isAdPreVideo() || ContextManager.getInstance().isVip() || SimpleCache.getInstance().getLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis()) + (72 * 60 * 60 * 1000) < System.currentTimeMillis()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, "PRE_VIDEO", 1, null, videoId, callback);
	}
	
	public void queryVideoPreTv(final Context context, final String adverType, final String videoId, final ActionTask.ResultCallback<AdvertisementsResponseBean> callback) {
		// Same gate as queryVideoPre but without the VIP check; the placement type comes from the
		// caller.
		if (!SystemConfigManager.getInstance().isAdPreVideo() || SimpleCache.getInstance().getLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis()) + (72 * 60 * 60 * 1000) < System.currentTimeMillis()) {
			AdvertisementsResponseBean bean = new AdvertisementsResponseBean();
			bean.setStatus("1");
			bean.setAdvers(new ArrayList<Advertisement>());
			callback.actionFinished(null, new CachedAction(), bean);
			return;
		}
		queryAdvs(context, adverType, 1, null, videoId, callback);
	}

	private Advertisement preTvAdv;
	
	private Advertisement afterTvAdv;
	
	public void setAdvPre4TV(Advertisement adv) {
		preTvAdv = adv;
	}
	
	public void setAdvAfter4TV(Advertisement adv) {
		afterTvAdv = adv;
	}
	
	/**
	 * Queues each advert's click URL, passing one hour (3,600,000 ms) as the second argument when
	 * the advert gives no click interval. Null adverts and those reporting hasUploadClick are
	 * skipped.
	 */
	public void uploadClick(final List<Advertisement> advList) {
		if (advList == null || advList.size() <= 0) {
			return;
		}
		for(Advertisement adv : advList) {
			if (adv == null || adv.hasUploadClick()) {
				continue;
			}
			uploadAction(AdvAction.newAdctions(adv.getTrackClick(), adv.getClickExpireInterval()==null?1000 * 60 * 60:adv.getClickExpireInterval()));
		}
	}

	public void uploadDownload(final List<Advertisement> advList) {
		if (advList == null || advList.size() <= 0) {
			return;
		}
		for(Advertisement adv : advList) {
			if (adv == null || adv.hasUploadDownload()) {
				continue;
			}
			// The advert is flagged before its download URL is queued, so passing the same object
			// again sends nothing. The second argument is one day (86,400,000 ms).
			adv.setHasUploadDownload(true);
			uploadAction(AdvAction.newAdctions(adv.getTrackDownload(), 1000 * 60 * 60 * 24));
		}
	}
	
	public void uploadInstall(final List<Advertisement> advList) {
		if (advList == null || advList.size() <= 0) {
			return;
		}
		for(Advertisement adv : advList) {
			if (adv == null || adv.hasUploadInstall()) {
				continue;
			}
			// Flagged before queueing, as for downloads, with the same one-day second argument.
			adv.setHasUploadInstall(true);
			uploadAction(AdvAction.newAdctions(adv.getTrackInstall(), 1000 * 60 * 60 * 24));
		}
	}

	public void uploadPrepare(final List<Advertisement> advList) {
		if (advList == null || advList.size() <= 0) {
			return;
		}
		for(Advertisement adv : advList) {
			if (adv == null || adv.hasUploadPrepare()) {
				continue;
			}
			// Flagged before queueing; prepare hits use one hour (3,600,000 ms).
			adv.setHasUploadPrepare(true);
			uploadAction(AdvAction.newAdctions(adv.getTrackPrepare(), 1000 * 60 * 60));
		}
	}
	
	public void uploadShow(final List<Advertisement> advList) {
		if (advList == null || advList.size() <= 0) {
			return;
		}
		for(Advertisement adv : advList) {
			if (adv == null || adv.hasUploadShow()) {
				continue;
			}
			adv.setHasUploadShow(true);
			// Flagged before queueing; falls back to one hour when the advert gives no show
			// interval.
			uploadAction(AdvAction.newAdctions(adv.getTrackShow(), adv.getShowExpireInterval()==null?1000 * 60 * 60:adv.getShowExpireInterval()));
		}
	}
	
	
	public void queryProgramPasters(final Context context, final int specialType, final ActionTask.ResultCallback<ProgramPastersResponseBean> callback) {
		// Runs the same load and filter chain as prepareProgramPasters, with specialType turned
		// into text. The filtered copy replaces the bean's pasters, and the bean goes to the
		// callback whether or not it is a success.
		loadProgramPasters(context, new ActionTask.ResultCallback<ProgramPastersResponseBean>() {
			@Override
			public void actionFinished(ActionRequest request, ActionResponse response, ProgramPastersResponseBean bean) {
				if (ResponseBean.isSuccess(bean)) {
					List<ProgramPasterBean> temps=bean.getPasters();
					if(temps!=null){
						temps=new ArrayList<ProgramPasterBean>(temps);
						
						temps=filterPasterByVip(temps);
						temps=filterPasterByGender(temps);
						temps=filterPasterByLocation(temps);
						temps=filterPasterByTrain(temps, "" + specialType);
						
						bean.setPasters(temps);
					}
				}
				if (callback != null) {
					callback.actionFinished(request, response, bean);
				}
			}
		});
	}

	/**
	 * Wraps the array with Arrays.asList and calls the list form; a null or empty array does
	 * nothing.
	 */
	public void uploadClick(final Advertisement... advList) {
		if (advList == null || advList.length <= 0) {
			return;
		}
		uploadClick(Arrays.asList(advList));
	}

	public void uploadDownload(final Advertisement... advList) {
		if (advList == null || advList.length <= 0) {
			return;
		}
		uploadDownload(Arrays.asList(advList));
	}

	public void uploadInstall(final Advertisement... advList) {
		if (advList == null || advList.length <= 0) {
			return;
		}
		uploadInstall(Arrays.asList(advList));
	}

	public void uploadPrepare(final Advertisement... advList) {
		if (advList == null || advList.length <= 0) {
			return;
		}
		uploadPrepare(Arrays.asList(advList));
	}

	public void uploadShow(final Advertisement... advList) {
		if (advList == null || advList.length <= 0) {
			return;
		}
		uploadShow(Arrays.asList(advList));
	}

	
	/**
	 * Collects the varargs into a list for the list form of uploadAction, which filters, saves and
	 * starts the drain.
	 */
	private void uploadAction(final AdvAction... actions) {
		List<AdvAction> list = new ArrayList<AdvAction>();
		if (actions.length > 0) {
			for(AdvAction act : actions) {
				list.add(act);
			}
		}
		uploadAction(list);
	}
}
