/*
 * Shows a list of hot group topics mixed with advertisements, with pull-to-refresh and paging.
 * Every refresh or load-more first tops up the ads through queryAdv, and only then asks
 * GroupManager for a page of topics. Each topic response is turned into a list of topic ids, which
 * is handed to HotTopicAdapter on the UI thread and followed by rebuildItems and
 * notifyDataSetChanged. reloadUi fills the adapter from GroupManager's cached topic pages. init
 * wires the listeners, shows the cached content, and then refreshes if the list is empty or the
 * data is old.
 */
package com.valnovio.talrizo.module.group;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.response.AdvertisementsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.common_listview_no_divider)
public class TopicHotFragment extends BaseFragmentPh {
    /**
     * Holds the topic ids, the ads, the ad placement settings and the page index; refresh,
     * load-more and reloadUi all feed this one instance.
     */
    HotTopicAdapter hotAdapter = new HotTopicAdapter();
    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Assigned in init; the refresh callback calls setHasMore on it, so init must run before any
     * refresh completes.
     */
    LoadMoreUtil.LoadMoreController loadMoreHelper;

    /**
     * Starts at 0 and is written only in init's stale branch; a pull-to-refresh does not update
     * it. Because of the zero start, the first init that finds cached rows always refreshes:
     * currentTimeMillis minus 0 is far above 600000 ms.
     */
    long lastLoadTime;

    /**
     * Reloads page 0 with 20 topics and replaces the hot list. It passes clearExisting true so
     * that stale ads are dropped before new ones are added.
     */
    private void refreshHotTopics() {

        // The topic request starts only inside the ad callback, so topics load after the ad query
        // finishes, fails or is skipped.
        queryAdv(true, new Callback2<Void>() {
            @Override
            public void callback(Void value) {
                GroupManager.getInstance().loadHotTopics(getContext(), 0, 20, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, GroupTopicsResponseBean result) {

                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any exception from these view calls is swallowed, so a missing
                                // view cannot stop the rest of the callback.
                                try {
                                    listView.setLoading(false);
                                    findViewById(R.id.loadingView).setVisibility(View.GONE);
                                } catch (Exception ex) {
                                }
                            }
                        });
                        boolean isSuccess = result != null && result.isSuccess();
                        boolean hasMore = false;
                        int pageNum = 20;
                        if (isSuccess) {
                            // A full page of 20, or an explicit isLast of false, means more pages
                            // exist. For example, 20 topics with isLast null gives true, 12 with
                            // isLast false gives true, and 12 with isLast true gives false. A
                            // failed response always gives false.
                            if ((result.getGroupTopics() != null && result.getGroupTopics().size() == pageNum)
                                    || (result.isLast() != null && !result.isLast())) {
                                hasMore = true;
                            }
                        }
                        if (isSuccess) {
                            // Ids are collected on the callback thread and captured by the
                            // runnable below. The adapter is only touched on the UI thread.
                            final List<Long> topicIds = new ArrayList<Long>();
                            if (result.getGroupTopics() != null) {
                                for (GroupTopicBean b : result.getGroupTopics()) {
                                    topicIds.add(b.getId());
                                }
                            }
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses setHots, not the addHots that load-more uses, so a
                                    // refresh replaces the list instead of appending to it.
                                    hotAdapter.setHots(topicIds);
                                    hotAdapter.rebuildItems();
                                    hotAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                        // A failed refresh leaves hasMore false, which turns load-more off until a
                        // later success.
                        loadMoreHelper.setHasMore(hasMore);
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listView != null)
                                    listView.setLoading(false);
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Applies an ad response to the adapter, then continues the chain by invoking the stored
     * callback.
     */
    private class AdvQueryListener implements ActionTask.ResultCallback<AdvertisementsResponseBean> {
        final boolean clearExisting;
        final Callback2<Void> callback;

        private AdvQueryListener(boolean clearExisting, Callback2<Void> callback) {
            this.clearExisting = clearExisting;
            this.callback = callback;
        }

        @Override
        public void actionFinished(ActionRequest request, ActionResponse actionResponse, final AdvertisementsResponseBean bean) {
            // On success, the ads are first passed to uploadPrepare, and only then posted to the
            // adapter.
            if(ResponseBean.isSuccess(bean)) {
                AdvertisementManager.getInstance().uploadPrepare(bean.getAdvers());
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hotAdapter.setAdvConfig(bean.getStartIndex(), bean.getInterval());
                        // Only refresh passes true. Load-more keeps the existing ads and appends
                        // the new ones.
                        if (clearExisting) hotAdapter.clearInvalidAdvs();
                        hotAdapter.addAdvs(bean.getAdvers());
                    }
                });
            }
            // Runs whether or not the ad query succeeded, so topic loading always follows. It runs
            // right after posting the runnable above, so the topic request can start before those
            // ads reach the adapter.
            if(callback!=null){
                callback.callback(null);
            }
        }
    }

    /**
     * Fetches ads only when the adapter holds fewer than 5 usable ones. For example, with 3
     * available it requests more; with 5 or more it goes straight to the callback.
     */
    final void queryAdv(boolean clearExisting, Callback2<Void> callback) {
        int num = 5;
        int availableAdvCount = AdvertisementManager.getAvailableAdvCount(hotAdapter.getAdvs());
        if(availableAdvCount<num) {
            AdvertisementManager.getInstance().queryTopicHot(getContext(), num, 2, new AdvQueryListener(clearExisting, callback));
        }
        else {
            if(callback!=null){
                callback.callback(null);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds all rows when the screen comes back.
        hotAdapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The page size of 20 matches the size passed to loadHotTopics in both the refresh and
        // load-more paths.
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreListener());

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TopicHotFragment.this.refreshHotTopics();
            }
        });
        listView.setAdapter(hotAdapter);

        hotAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View itemView) {
                // Items that are not HotItem are ignored.
                if (item instanceof HotTopicAdapter.HotItem) {
                    HotTopicAdapter.HotItem hotItem = (HotTopicAdapter.HotItem) item;
                    // The click is reported for every ad item, even one that has no landing URL.
                    if (hotItem.advertisement != null) {
                        AdvertisementManager.getInstance().uploadClick(hotItem.advertisement);
                    }
                    // An ad with a non-blank landing URL is handled by AdvClickHandler. A URL of
                    // only spaces trims to empty, so the item falls through to the topic branch if
                    // it has a topicId.
                    if (hotItem.advertisement != null && hotItem.advertisement.getLandingUrl() != null && hotItem.advertisement.getLandingUrl().trim().length() > 0) {
                        AdvClickHandler.handleAdvClicked((BaseActivity) getActivity(), hotItem.advertisement, null);
                    } else if (hotItem.topicId != null) {
                        // Opens the topic only if GroupManager has it cached; otherwise the click
                        // does nothing.
                        GroupTopicBean b = GroupManager.getInstance().getCachedGroupTopic(hotItem.topicId);
                        if (b != null) {
                            FlowUtil.startTopicDetail(asHost(), b, null);
                        }
                    }
                }
            }
        });

        // Fills the adapter from cache first, so the row count below reflects cached pages.
        reloadUiIfReady();
        // An empty list shows the loading view and refreshes. A non-empty list refreshes only when
        // more than 10 minutes (600000 ms) have passed since lastLoadTime.
        if (hotAdapter.getRowCount() == 0) {
            findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            listView.refreshNow();
        } else if (System.currentTimeMillis() - lastLoadTime > 10 * 60 * 1000) {
            lastLoadTime = System.currentTimeMillis();
            listView.refreshNow();
        }
    }

    /**
     * Load-more runs as a chain: queryAdv(false), then LoadMoreQueryCallback, then loadHotTopics
     * for the next page, then LoadMoreResponseListener.
     */
    private class LoadMoreListener implements LoadMoreUtil.LoadMoreListener {
        @Override
        public void onStartLoadMore(RecyclerView listView, LoadMoreUtil.LoadMoreCallback callback) {
            queryAdv(false, new LoadMoreQueryCallback(callback));
        }

        private class LoadMoreQueryCallback implements Callback2<Void> {
            final LoadMoreUtil.LoadMoreCallback callback;

            private LoadMoreQueryCallback(LoadMoreUtil.LoadMoreCallback callback) {
                this.callback = callback;
            }

            @Override
            public void callback(Void value) {
                int pageNum = 20;
                // For example, if reloadUi set the page index to 1 from cached pages 0 and 1, this
                // requests page 2.
                int pageIndex = hotAdapter.getPageIndex() + 1;
                GroupManager.getInstance().loadHotTopics(getContext(), pageIndex, pageNum, new LoadMoreResponseListener(pageIndex));
            }

            private class LoadMoreResponseListener implements ActionTask.ResultCallback<GroupTopicsResponseBean> {
                /**
                 * Captured when the request is made, so the appended ids are tagged with the page
                 * that was actually requested.
                 */
                final int pageIndex;

                private LoadMoreResponseListener(int pageIndex) {
                    this.pageIndex = pageIndex;
                }

                @Override
                public void actionFinished(ActionRequest request, ActionResponse actionResponse, GroupTopicsResponseBean result) {
                    boolean isSuccess = result != null && result.isSuccess();
                    boolean hasMore = false;
                    int pageNum = 20;
                    if (isSuccess) {
                        if ((result.getGroupTopics() != null && result.getGroupTopics().size() == pageNum)
                                || (result.isLast() != null && !result.isLast())) {
                            hasMore = true;
                        }
                    }
                    if (isSuccess) {
                        final List<Long> topicIds = new ArrayList<Long>();
                        if (result.getGroupTopics() != null) {
                            for (GroupTopicBean b : result.getGroupTopics()) {
                                topicIds.add(b.getId());
                            }
                        }
                        MainThreadUtil.runOnUiThread(new AddHotsRunnable(topicIds));
                    }
                    // Reported on the response thread, which can happen before AddHotsRunnable has
                    // run.
                    callback.setLoadMoreFinished(isSuccess, hasMore);

                    MainThreadUtil.runOnUiThread(new StopLoadingRunnable());
                }

                private class StopLoadingRunnable implements Runnable {

                    @Override
                    public void run() {
                        if (listView != null)
                            listView.setLoading(false);
                    }
                }

                private class AddHotsRunnable implements Runnable {
                    /**
                     * A raw list holding the Long topic ids collected above.
                     */
                    final List topicIds;

                    private AddHotsRunnable(List topicIds) {
                        this.topicIds = topicIds;
                    }

                    @Override
                    public void run() {
                        // Appends under the requested page index instead of replacing, unlike
                        // refresh.
                        hotAdapter.addHots(topicIds, pageIndex);
                        hotAdapter.rebuildItems();
                        hotAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Concatenates the ids of every cached page in list order and keeps the largest page
        // index. For example, pages 0, 1 and 2 give maxPageIndex 2. If there are no ids, the
        // adapter is left unchanged.
        List<GroupManager.TopicPageCache> tps = GroupManager.getInstance().getHotTopics();
        List<Long> topicIds = new ArrayList<Long>();
        int maxPageIndex = 0;
        for (GroupManager.TopicPageCache tp : tps) {
            maxPageIndex = Math.max(tp.getPageIndex(), maxPageIndex);
            if (tp.getTopics() != null) {
                topicIds.addAll(tp.getTopics());
            }
        }
        if (topicIds.size() > 0) {
            hotAdapter.setHots(topicIds);
            hotAdapter.setPageIndex(maxPageIndex);
            hotAdapter.rebuildItems();
            hotAdapter.notifyDataSetChanged();
        }
    }

}
