/*
 * Backs a recommendation screen that shows a recommend list and a paged info feed, plus a detail
 * record and a state record per info. The constructor seeds recommends and the feed from
 * InfosManager's cache, then requests fresh recommends, a feed refresh and the states of all
 * cached feed entries. After a feed refresh or load-more succeeds, the feed list is replaced with
 * InfosManager's cached feed. updateInfos and updateInfoStates then fill the infos and infoStates
 * maps, first from cache and then from the network for uncached ids. notifyModelUpdate is called
 * with INFOS or INFO_STATE to say which map changed, or with no argument for recommends and the
 * feed.
 */
package com.valnovio.talrizo.module.recommend;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoFeedBean;
import com.talrizo.core.bean.InfoStatBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.response.InfoFeedsResponseBean;
import com.talrizo.core.bean.response.InfoStatesResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.business.infos.InfosManager;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Model extends ModelNotifier {

    /**
     * Update kinds passed to notifyModelUpdate: INFOS after infos changes, and INFO_STATE after
     * infoStates changes.
     */
    public static final int INFOS = 1;
    public static final int INFO_STATE = 2;

    /**
     * Feed entries requested per refresh or load-more page.
     */
    static final int PageSize = 5;

    /**
     * The callbacks replace this list's contents while holding this model's monitor, and
     * getInfoFeeds copies it under the same lock.
     */
    private List<InfoFeedBean> infoFeeds = new ArrayList();
    private Map<Integer, InfoBean> infos = new ConcurrentHashMap<Integer, InfoBean>();
    private Map<Integer, InfoStatBean> infoStates = new ConcurrentHashMap<Integer, InfoStatBean>();

    /**
     * Stays null until the cache or the network supplies a list.
     */
    private List<RecommendBean> recommends;

    public List<RecommendBean> getRecommends() { return recommends; }
    /**
     * Returns a copy taken under the lock, so callers can iterate while a callback swaps the
     * contents.
     */
    public synchronized List<InfoFeedBean> getInfoFeeds() { return this.infoFeeds!=null ? new ArrayList<InfoFeedBean>(this.infoFeeds) : this.infoFeeds; }

    /**
     * The startup requests use the application context, since no caller context is available here.
     */
    Model() {
        RecommendsResponseBean recommendResponse = InfosManager.getInstance().getCachedRecommends();
        this.recommends = recommendResponse!=null ? recommendResponse.getRecommends() : null;

        List<InfoFeedBean> infoFeeds = InfosManager.getInstance().getCachedInfoFeeds();

        // Cached entries are shown at once, and refreshAllInfoStates below requests states for
        // them.
        if (infoFeeds!=null) {
            this.infoFeeds.addAll(infoFeeds);
        }

        updateRecommend(App.currentApp().getApplicationContext());
        // This listener only notifies on success. The refresh itself has already started the info
        // and state lookups.
        refreshInfoFeed(App.currentApp().getApplicationContext(), new NetworkTask.INetworkListener<InfoFeedsResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response, InfoFeedsResponseBean result) {
            if (result!=null && result.isSuccess()) {
                notifyModelUpdate();
            }
            }
        });

        // Works on the cached entries before the refresh returns. With an empty cache it sends
        // nothing.
        refreshAllInfoStates(App.currentApp().getApplicationContext());
    }

    void updateRecommend(final Context context) {
        InfosManager.getInstance().requestRecommends(context, new NetworkTask.INetworkListener<RecommendsResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response, RecommendsResponseBean result) {
            // On success the list is reread from InfosManager's cache, not taken from result. Any
            // exception there, such as a null cached response, leaves recommends unchanged.
            if (response.isStatusOK() && result!=null && result.isSuccess()) {
                try {
                    recommends = InfosManager.getInstance().getCachedRecommends().getRecommends();
                } catch (Exception e){
                }
                notifyModelUpdate();
            } else if (recommends==null || recommends.size()==0) {
                notifyModelResponseError(result);
            }
            }
        });
    }

    void refreshInfoFeed(final Context context, final NetworkTask.INetworkListener<InfoFeedsResponseBean> callback) {
        InfosManager.getInstance().refreshInfoFeeds(context, PageSize, new NetworkTask.INetworkListener<InfoFeedsResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response, InfoFeedsResponseBean result) {
            // On success the list is taken from InfosManager's cached feed, not from result, and
            // then its infos and states are filled.
            if (response.isStatusOK() && result!=null && result.isSuccess()) {
                List<InfoFeedBean> infoFeeds = InfosManager.getInstance().getCachedInfoFeeds();
                if (infoFeeds!=null) {
                    synchronized (Model.this) {
                        Model.this.infoFeeds.clear();
                        Model.this.infoFeeds.addAll(infoFeeds);
                    }
                }

                updateInfos(context);
                updateInfoStates(context);
            }

            // The caller's listener runs for failures too, after any model update.
            if (callback!=null) {
                callback.actionFinished(request, response, result);
            }
            }
        });
    }
    void loadMoreInfoFeed(final Context context, final NetworkTask.INetworkListener<InfoFeedsResponseBean> callback) {
        // The cursor is the id of the last feed entry, or 0 for an empty feed. For example,
        // entries ending in id 120 send 120.
        long lastId = infoFeeds!=null && infoFeeds.size() > 0 ? infoFeeds.get(infoFeeds.size()-1).getId() : 0l;
        InfosManager.getInstance().loadMoreInfoFeeds(context, lastId, PageSize, new NetworkTask.INetworkListener<InfoFeedsResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response, InfoFeedsResponseBean result) {
            if (response.isStatusOK() && result!=null && result.isSuccess()) {
                // The model list is replaced rather than appended to, so it shows whatever the
                // cached feed holds after the load.
                List<InfoFeedBean> infoFeeds = InfosManager.getInstance().getCachedInfoFeeds();
                if (infoFeeds!=null) {
                    synchronized (Model.this) {
                        Model.this.infoFeeds.clear();
                        Model.this.infoFeeds.addAll(infoFeeds);
                    }
                }

                updateInfos(context);
                updateInfoStates(context);
            }

            if (callback!=null) {
                callback.actionFinished(request, response, result);
            }
            }
        });
    }

    /**
     * Copies infos already cached straight into infos and gathers the rest, which are fetched in
     * one queryInfos call.
     */
    private void updateInfos(final Context context) {
        if (infoFeeds!=null) {
            final List<Integer> unCacheInfos = new ArrayList<Integer>();

            for(InfoFeedBean ifb : infoFeeds) {
                InfoBean info = InfosManager.getInstance().getCachedInfo(ifb.getInfoId());
                if (info!=null) {
                    infos.put(info.getId(), info);
                } else {
                    unCacheInfos.add(ifb.getInfoId());
                }
            }
            // Notifies before the network call so cached infos show at once. A second INFOS notice
            // follows only if the query succeeds.
            notifyModelUpdate(INFOS);

            // No request is made when every info was cached.
            if (unCacheInfos.size() > 0) {
                InfosManager.getInstance().queryInfos(context, unCacheInfos, new NetworkTask.INetworkListener<InfosResponseBean>() {
                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response, InfosResponseBean result) {
                if (result!=null && result.isSuccess() && result.getInfos()!=null) {
                    for(InfoBean newInfo : result.getInfos()) {
                        infos.put(newInfo.getId(), newInfo);
                    }
                    notifyModelUpdate(INFOS);
                }
                    }
                });
            }
        }
    }

    /**
     * Uses the same cache-then-network split as updateInfos, for states keyed by info id.
     */
    private void updateInfoStates(final Context context) {
        if (infoFeeds!=null) {
            final List<Integer> unCacheInfos = new ArrayList<Integer>();

            for(InfoFeedBean ifb : infoFeeds) {
                InfoStatBean is = InfosManager.getInstance().getCachedInfoState(ifb.getInfoId());
                if (is!=null) {
                    infoStates.put(is.getInfoId(), is);
                } else {
                    unCacheInfos.add(ifb.getInfoId());
                }
            }
            notifyModelUpdate(INFO_STATE);

            if (unCacheInfos.size() > 0) {
                InfosManager.getInstance().queryInfoState(context, unCacheInfos, new NetworkTask.INetworkListener<InfoStatesResponseBean>() {
                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response, InfoStatesResponseBean result) {
                if (result!=null && result.isSuccess() && result.getInfoStats()!=null) {
                    for(InfoStatBean is : result.getInfoStats()) {
                        infoStates.put(is.getInfoId(), is);
                    }
                    notifyModelUpdate(INFO_STATE);
                }
                    }
                });
            }
        }
    }

    /**
     * Requests the state of every feed entry, cached or not. The reply is then read back from
     * InfosManager's cache rather than from result.
     */
    void refreshAllInfoStates(Context context) {
        if (infoFeeds!=null) {
            List<Integer> infoIds = new ArrayList<Integer>();
            for(InfoFeedBean ifb : infoFeeds) {
                infoIds.add(ifb.getInfoId());
            }
            if (infoIds.size() > 0) {
                InfosManager.getInstance().queryInfoState(context, infoIds, new NetworkTask.INetworkListener<InfoStatesResponseBean>() {
                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response, InfoStatesResponseBean result) {
                    // Runs whether or not the query succeeded. Entries without a cached state are
                    // skipped, and INFO_STATE is sent regardless.
                    for(InfoFeedBean ifb : infoFeeds) {
                        InfoStatBean is = InfosManager.getInstance().getCachedInfoState(ifb.getInfoId());
                        if (is!=null) {
                            infoStates.put(is.getInfoId(), is);
                        }
                    }
                    notifyModelUpdate(INFO_STATE);
                    }
                });
            }
        }
    }

    /**
     * Falls back to InfosManager's cache for ids not yet in infos. The result can be null.
     */
    public InfoBean getInfo(int infoId) {
        InfoBean bean = infos.get(infoId);
        if (bean==null) {
            bean = InfosManager.getInstance().getCachedInfo(infoId);
        }

        return bean;
    }

    /**
     * Falls back to the manager's cached state when infoStates lacks the id. The result can be
     * null.
     */
    public InfoStatBean getInfoState(int infoId) {
        InfoStatBean bean = infoStates.get(infoId);
        if (bean==null) {
            bean = InfosManager.getInstance().getCachedInfoState(infoId);
        }
        return bean;
    }
}
