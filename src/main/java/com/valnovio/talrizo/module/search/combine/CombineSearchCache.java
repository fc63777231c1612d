/*
 * Keeps per-keyword search results for eight content categories (infos, info videos, movements,
 * training plan templates, programs, related feeds, users and shop items) and fetches them in one
 * combined search. searchAll starts a request for each category that needs one, counts the
 * requests still open with an atomic counter, and calls the caller once all have reported, passing
 * whether every tracked response succeeded. Each per-category search method hands its result to a
 * helper callback or task. Most of these helpers post to the main thread, write into the keyword's
 * CacheEntry and then forward the response. The single shared instance and its keyword map are the
 * state every helper writes into.
 */
package com.valnovio.talrizo.module.search.combine;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.ValueBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.response.ShopItemListResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 联合搜索缓存.
 */
class CombineSearchCache extends ModelNotifier {

    /**
     * Eagerly created single instance returned by getInstance; the search methods pass it to their
     * helpers as owner, so all results land in its map.
     */
    private final static CombineSearchCache instance = new CombineSearchCache();

    public static final CombineSearchCache getInstance() {
        return instance;
    }


    /**
     * Page size sent with the info, video, feed, shop and user requests.
     */
    final int pageSize = 20;

    /**
     * Maps each keyword to its result entry; entries are created on first lookup and nothing in
     * this class removes them, so every distinct keyword keeps its lists for the life of the
     * instance.
     */
    Map<String, CacheEntry> caches = new HashMap<>();

    /**
     * Returns the keyword's entry, creating and registering an empty one on first lookup, so
     * callers never get null. It is synchronized so two threads asking for a new keyword at once
     * share one entry rather than each inserting its own.
     */
    final synchronized CacheEntry getCache(String keyword) {
        CacheEntry c = caches.get(keyword);
        if (c == null) {
            c = new CacheEntry();
            c.keyword = keyword;
            caches.put(keyword, c);
        }
        return c;
    }

    /**
     * Result lists for one keyword. The paged categories (infos, videos, feeds, users, shop items)
     * also record the index of the last page that loaded successfully; movements, programs and
     * templates are replaced whole on each search and have no index.
     */
    static class CacheEntry {
        String keyword;

        int infoPageIndex;
        List<InfoBean> infos = new ArrayList<>();

        int infoVideoPageIndex;
        List<InfoBean> infoVideos = new ArrayList<>();

        List<ProgramBean> programs = new ArrayList<>();

        List<MovementBean> movements = new ArrayList<>();

        int stFeedPageIndex;
        List<FeedBean> stFeeds = new ArrayList<>();

        int userPageIndex;
        List<UserBean> users = new ArrayList<>();

        /**
         * Private, yet still read and written by searchAll and searchShopItem, because
         * nested-class members are visible to the enclosing class.
         */
        private int shopItemPageIndex;
        private List<ShopItem> shopItems = new ArrayList<>();

        List<TrainingPlanTemplate> tps = new ArrayList<>();
    }

    /**
     * Each getter creates the entry on demand and returns the live field, not a copy, so later
     * writes by the result callbacks show up in a list that was already handed out.
     */
    public int getInfoPageIndex(String keyword) {
        return getCache(keyword).infoPageIndex;
    }
    public int getInfoVideoPageIndex(String keyword) {
        return getCache(keyword).infoVideoPageIndex;
    }
    public List<InfoBean> getInfoVideos(String keyword) {
        return getCache(keyword).infoVideos;
    }

    public List<InfoBean> getInfos(String keyword) {
        return getCache(keyword).infos;
    }

    public List<MovementBean> getMovs(String keyword) {
        return getCache(keyword).movements;
    }

    public List<ProgramBean> getPrograms(String keyword) {
        return getCache(keyword).programs;
    }

    public int getShopItemPageIndex(String keyword) {
        return getCache(keyword).shopItemPageIndex;
    }
    public List<ShopItem> getShopItems(String keyword) {
        return getCache(keyword).shopItems;
    }

    public int getStFeedPageIndex(String keyword) {
        return getCache(keyword).stFeedPageIndex;
    }
    public List<FeedBean> getStFeeds(String keyword) {
        return getCache(keyword).stFeeds;
    }

    public List<TrainingPlanTemplate> getTps(String keyword) {
        return getCache(keyword).tps;
    }

    public int getUserPageIndex(String keyword) {
        return getCache(keyword).userPageIndex;
    }
    public List<UserBean> getUsers(String keyword) {
        return getCache(keyword).users;
    }

    /**
     * Calls callback with true only if every info, video, feed, user and shop response succeeded;
     * movement, template and program searches count only toward completion. With includeList true,
     * a category is fetched only when its cached list is empty; with false, all eight are fetched
     * again from page 0.
     */
    public void searchAll(final Context context, final String keyword, final boolean includeList, final Callback2<Boolean> callback) {
        final CacheEntry cache = getCache(keyword);

        // Shared success flag, ANDed with each tracked response, so a single failure keeps it
        // false.
        final ValueBean<Boolean> result = new ValueBean<>(true);

        // The increment before any request is a guard: the count cannot reach zero, and the
        // callback cannot fire, while requests are still being started, even if one completes at
        // once. The final finished.run() releases it.
        final AtomicInteger total = new AtomicInteger(0);
        total.incrementAndGet();
        final Runnable finished= new Runnable() {
            @Override
            public void run() {
                // Fires when the count reaches zero. With no request started, the closing call
                // takes it from 1 to 0 and reports true at once. Example: includeList true and
                // only users empty gives a count of 2; the user response and the closing call
                // bring it to 0 in either order.
                if(total.decrementAndGet()<=0) {
                    if (callback != null) {
                        callback.callback(result.getValue());
                    }
                }
            }
        };

        // 资讯
        if (!includeList || cache.infos.size()==0) {
            // Each category adds one before it launches, and its completion path runs finished
            // once to balance it.
            total.incrementAndGet();
            searchInfos(context, keyword, 0,
                    new ActionTask.ResultCallback<InfosResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
                            result.setValue(result.getValue() && ResponseBean.isSuccess(bean));
                            finished.run();
                        }
                    }
            );
        }

        // 视频
        if (!includeList || cache.infoVideos.size()==0) {
            total.incrementAndGet();
            searchInfoVideos(context, keyword, 0,
                    new ActionTask.ResultCallback<InfosResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
                            result.setValue(result.getValue() && ResponseBean.isSuccess(bean));
                            finished.run();
                        }
                    }
            );
        }

        // 动作
        if (!includeList || cache.movements.size()==0) {
            total.incrementAndGet();
            searchMovs(context, keyword,
                    new Callback2<List<MovementBean>>() {
                        @Override
                        public void callback(List<MovementBean> callbackResult) {
                            finished.run();
                        }
                    });
        }

        // 训练计划
        if (!includeList || cache.tps.size()==0) {
            total.incrementAndGet();
            searchTps(context, keyword,
                    new Callback2<List<TrainingPlanTemplate>>() {
                        @Override
                        public void callback(List<TrainingPlanTemplate> callbackResult) {
                            finished.run();
                        }
                    });
        }

        // 课程
        if (!includeList || cache.programs.size()==0) {
            total.incrementAndGet();
            searchPrograms(context, keyword,
                    new Callback2<List<ProgramBean>>() {
                        @Override
                        public void callback(List<ProgramBean> callbackResult) {
                            finished.run();
                        }
                    });
        }

        // 相关动态
        if (!includeList || cache.stFeeds.size()==0) {
            // For a successful page that has feeds, the authors' ids go into a set, so duplicates
            // are dropped, and a user query runs before the category counts as done; the flag then
            // takes that query's status. Otherwise the feed status is used directly.
            total.incrementAndGet();
            searchStFeed(context, keyword, 0,
                    new ActionTask.ResultCallback<FeedsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean bean) {
                            if (ResponseBean.isSuccess(bean) && bean.getFeeds() != null) {
                                Set<Long> userIds = new HashSet<Long>();
                                for (FeedBean f : bean.getFeeds()) {
                                    userIds.add(f.getUserId());
                                }
                                UserManager.getInstance().queryUsers(context, userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean bean) {
                                        result.setValue(result.getValue() && ResponseBean.isSuccess(bean));
                                        finished.run();
                                    }
                                });
                            } else {
                                result.setValue(result.getValue() && ResponseBean.isSuccess(bean));
                                finished.run();
                            }
                        }
                    });
        }

        // 用户
        if (!includeList || cache.users.size()==0) {
            total.incrementAndGet();
            searchUser(context, keyword, 0,
                    new ActionTask.ResultCallback<UsersResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean bean) {
                            result.setValue(result.getValue() && ResponseBean.isSuccess(bean));
                            finished.run();
                        }
                    });
        }

        // 商品
        if (!includeList || cache.shopItems.size()==0) {
            total.incrementAndGet();
            searchShopItem(context, keyword, 0, new ActionTask.ResultCallback<ShopItemListResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ShopItemListResponseBean bean) {
                    result.setValue(result.getValue() && ResponseBean.isSuccess(bean));
                    finished.run();
                }
            });
        }

        // Releases the guard taken at the start; it must come after every request has been
        // launched.
        finished.run();

    }


    /**
     * Same call as searchInfos except for the list 100, 101, 102 and a callback that stores into
     * infoVideos.
     */
    public void searchInfoVideos(Context context, final String keyword, final int pageIndex, ActionTask.ResultCallback<InfosResponseBean> callback) {
        InfoManager.getInstance().searchInfos(context, keyword, Arrays.asList(100, 101, 102), pageIndex, pageSize, null, new InfoVideosCallback(this, keyword, pageIndex, callback));
    }

    public void searchInfos(Context context, final String keyword, final int pageIndex, ActionTask.ResultCallback<InfosResponseBean> callback) {
        // Requests one page with the list 1, 2, 3, 4 and pageSize; InfosCallback stores the page
        // before calling callback.
        InfoManager.getInstance().searchInfos(context, keyword, Arrays.asList(1, 2, 3, 4), pageIndex, pageSize, null, new InfosCallback(this, keyword, pageIndex, callback));
    }

    public void searchMovs(Context context, final String keyword, Callback2<List<MovementBean>> callback) {
        // No paging here: MovementCallback replaces the whole stored list. The Context argument is
        // not used.
        MovementManager.getInstance().search(keyword, false, new MovementCallback(this, keyword, callback));
    }

    public void searchPrograms(Context context, final String keyword, final Callback2<List<ProgramBean>> callback) {
        // Runs the program query on the background multi-thread queue; the task then posts its
        // result to the main thread. The Context argument is not used.
        BackgroundExecutor.runOnMultiThreadQueue(new ProgramSearchTask(this, keyword, callback));
    }

    public void searchShopItem(Context context, final String keyword, final int pageIndex, final ActionTask.ResultCallback<ShopItemListResponseBean> callback) {
        // Unlike the other paged searches, this updates the cache inside the response callback
        // itself instead of posting to the main thread first.
        ShopCacheManager.getInstance().searchItems(context, keyword, pageIndex, pageSize, new ActionTask.ResultCallback<ShopItemListResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShopItemListResponseBean bean) {
                // Only a success changes the cache; after a failure the previous list and index
                // stay and the caller is still notified. Example: page 0 clears and fills, then
                // page 1 appends and sets shopItemPageIndex to 1.
                if (ResponseBean.isSuccess(bean)) {
                    CacheEntry cache = getCache(keyword);
                    cache.shopItemPageIndex = pageIndex;
                    if (pageIndex == 0) {
                        cache.shopItems.clear();
                    }
                    cache.shopItems.addAll(bean.getItems());
                }

                if (callback != null) {
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    public void searchStFeed(Context context, final String keyword, final int pageIndex, ActionTask.ResultCallback<FeedsResponseBean> callback) {
        FeedManager.getInstance().searchStFeed(context, keyword, pageIndex, pageSize, new FeedsCallback(this, keyword, pageIndex, callback));
    }

    public void searchTps(Context context, final String keyword, final Callback2<List<TrainingPlanTemplate>> callback) {
        // Same background-then-main-thread pattern as searchPrograms, via TrainingPlanSearchTask.
        BackgroundExecutor.runOnMultiThreadQueue(new TrainingPlanSearchTask(this, keyword, callback));
    }

    public void searchUser(Context context, final String keyword, final int pageIndex, final ActionTask.ResultCallback<UsersResponseBean> callback) {
        // Page 0 uses the refresh query, whose task replaces the stored users; any other index
        // uses load-more, whose task appends. Example: pageIndex 2 calls queryUserLoadMore with 2
        // and pageSize 20.
        if (pageIndex == 0) {
            UserManager.getInstance().queryUserRefresh(context, keyword, pageSize, new UserRefreshCallback(this, keyword, callback));
        } else {
            UserManager.getInstance().queryUserLoadMore(context, keyword, pageIndex, pageSize, new UserLoadMoreCallback(this, keyword, pageIndex, callback));
        }
    }


}
