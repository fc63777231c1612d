/*
 * Builds a group home screen as a pinned-header list with two sections: a single row holding a
 * swipeable pager of hot groups, and one row per hot topic id, which fills page by page through
 * pull-to-refresh and load-more. init wires the list, the two adapters and the click handlers,
 * then fetches groups (or only their states) and hot topics through the shared GroupManager.
 * SimpleCache timestamps skip a reload when the last success was within five minutes. Network
 * callbacks read the model's lists and post adapter updates to the UI thread. Login-gated buttons
 * start a login flow with a request code, and onActivityResult opens the intended screen when
 * login returns RESULT_OK.
 */
package com.valnovio.talrizo.module.group.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupStateBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.GroupStatsResponseBean;
import com.talrizo.core.bean.response.GroupsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.data.SimpleCache;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshListView;
import com.talrizo.core.ui.listview.pinnedheader.PinnedHeaderListView;
import com.talrizo.core.ui.listview.pinnedheader.SectionedBaseAdapter;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends BaseFragmentPh<GroupManager> implements NotificationCenter.NotificationListener {

    /**
     * These three codes tell onActivityResult which screen to open after login. They must differ
     * from each other and from any code handled by super.
     */
    private static final int REQUEST_CODE_LOGIN_FOR_GROUP_MY = 10001;
    private static final int REQUEST_CODE_LOGIN_FOR_TOPIC_PARTAKE = 10002;
    private static final int REQUEST_CODE_LOGIN_FOR_TOPIC_MY = 10003;
    /**
     * Assigned in init before refreshHotTopics is first called, because refreshHotTopics
     * dereferences it.
     */
    private LoadMoreUtil.LoadMoreChecker loadMoreChecker;
    /**
     * viewAdapter backs the pinned list. hotGroupAdapter holds the hot group list and hands out a
     * fresh pager adapter each time section 0 is bound.
     */
    ViewAdapter viewAdapter = new ViewAdapter();
    HotGroupAdapterWrapper hotGroupAdapter = new HotGroupAdapterWrapper();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group, container, false);
        return v;
    }

    @Override
    protected GroupManager createModel() {
        return GroupManager.getInstance();
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // Join updates only re-evaluate the header visibility, in onNotification.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_GROUP_JOIN_UPDATE");

        PinnedHeaderListView listView = (PinnedHeaderListView) getView().findViewById(R.id.listView);

        // Inflated with no parent, so the root's layout params are ignored. It is placed above the
        // refresh header, so pull-to-refresh appears below it.
        View headerView = LayoutInflater.from(listView.getContext()).inflate(R.layout.fragment_group_header, null);
        listView.addHeaderViewAboveRefreshHeader(headerView);
        final int hotTopicPageSize = 20;
        listView.addFooterViewAboveRefreshFooter(LayoutInflater.from(listView.getContext()).inflate(R.layout.common_placeholder_4dp, null));

        // Load-more uses the same page size of 20 as refreshHotTopics. Each load asks for the page
        // after the last cached one.
        loadMoreChecker = LoadMoreUtil.setListViewSupportLoadMore(listView, hotTopicPageSize, new LoadMoreUtil.ILoadMoreListener() {
            @Override
            public void onStartLoadMore(ListView lv, final LoadMoreUtil.ILoadMoreFinishCallback callback) {
                // For example, with cached pages indexed 0 and 1 this is 2; with no cached pages
                // it is 0.
                int nextPageIndex = viewAdapter.getNextPageIndex();
                model.loadHotTopics(getContext(), nextPageIndex, hotTopicPageSize, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                        final boolean success = result != null && result.isSuccess();
                        // More pages are assumed when a full page comes back or when the server
                        // reports isLast as false. For example, 20 topics gives true even if
                        // isLast is true, while 12 topics with isLast null gives false.
                        final boolean hasMore = success && ((result.getGroupTopics() != null && result.getGroupTopics().size() == hotTopicPageSize) || (result.isLast() != null && !result.isLast()));
                        // The checker is told the outcome before the UI update is posted. A
                        // failure reports no more pages.
                        callback.setLoadMoreFinished(success, hasMore);
                        if (success) {
                            // The callback thread is not guaranteed to be the UI thread, so
                            // adapter changes are posted.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewAdapter.setHotTopics(model.getHotTopics());
                                    viewAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        });
        listView.setPinHeaders(true);
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new PinnedHeaderListView.SimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull always forces a first-page reload, bypassing the five-minute
                // check.
                refreshHotTopics(true);
            }
        });
        listView.setPinAdapter(viewAdapter);

        // Fills both adapters from whatever the model already caches, so the screen shows data
        // before any request returns.
        reloadUiNow();

        // Reload all groups when none are cached or the cache is older than five minutes
        long lastUpdateTime = SimpleCache.getInstance().getLong("KEYSC_L_GROUP_LAST_UPDATE_TIME", 0L);
        // Reloads when no groups are held or the last success is over 300000 ms old. For example,
        // 6 minutes gives 360000 ms, which triggers a reload. The default of 0 makes a first run
        // always reload. Math.abs also treats a stored time far in the future as stale.
        if (hotGroupAdapter.hots == null || hotGroupAdapter.hots.size() == 0 || Math.abs(System.currentTimeMillis() - lastUpdateTime) > 5 * 60 * 1000) {

            model.queryAllGroups(getActivity(), new ActionTask.ResultCallback<GroupsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupsResponseBean result) {
                    if (result != null && result.isSuccess()) {
                        // The timestamp is written only on success, so a failed request is retried
                        // on the next init.
                        SimpleCache.getInstance().putLong("KEYSC_L_GROUP_LAST_UPDATE_TIME", System.currentTimeMillis());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the wrapper's list and forwards the change to the live
                                // pager adapter, if one is still reachable.
                                hotGroupAdapter.hots = model.getHotGroups();
                                hotGroupAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        } else {
            // Cached groups are reused, and only their member and topic counts are refreshed.
            requestUpdateGroupState(hotGroupAdapter.hots);
        }

        // Passes false, so the same five-minute rule applies to hot topics on startup.
        refreshHotTopics(false);

        findViewById(R.id.groupJoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ContextManager.getInstance().isLoggedIn()) {
                    // Each of the three buttons starts login with its own request code when logged
                    // out; onActivityResult then completes the navigation.
                    FlowUtil.startLogin(getIContext(), null, REQUEST_CODE_LOGIN_FOR_GROUP_MY);
                } else {
                    FlowUtil.startGroupMy(getIContext());
                }
            }
        });

        findViewById(R.id.groupTopicPartake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startLogin(getIContext(), null, REQUEST_CODE_LOGIN_FOR_TOPIC_PARTAKE);
                } else {
                    FlowUtil.startTopicMyCommented(getIContext());
                }
            }
        });

        findViewById(R.id.topicMy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startLogin(getIContext(), null, REQUEST_CODE_LOGIN_FOR_TOPIC_MY);
                } else {
                    FlowUtil.startTopicMyPublished(getIContext());
                }
            }
        });

        // getAdapter copies this listener into each pager adapter it creates, so only pager
        // adapters built after this assignment carry it.
        hotGroupAdapter.listener = new GroupListFragment.IHotGroupItemClickedListener() {
            @Override
            public void onHotGroupItemClicked(GroupBean g) {
                FlowUtil.startGroupDetail(getIContext(), g.getId());
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Topic rows yield Long ids from ViewAdapter.getItem. An id is resolved through
                // the topic cache, and nothing happens if the topic is no longer cached.
                Object o = parent.getItemAtPosition(position);
                if (o instanceof GroupTopicBean) {
                    FlowUtil.startTopicDetail(getIContext(), (GroupTopicBean) o, null);
                } else if (o instanceof Long) {
                    GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic((Long) o);
                    if (topicBean != null) {
                        FlowUtil.startTopicDetail(getIContext(), topicBean, null);
                    }
                }
            }
        });

        headerView.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search starts with no initial query.
                FlowUtil.startInfoAndTopicSearch(getIContext(), null);
            }
        });
    }

    /**
     * Reloads page 0 when forced, when no topic ids are listed, or when the last success is over
     * five minutes old. Otherwise it does nothing.
     */
    private void refreshHotTopics(boolean refreshFlag) {
        long lastUpdateTime = SimpleCache.getInstance().getLong("KEYSC_L_HOT_TOPIC_LAST_UPDATE_TIME", 0L);
        if (refreshFlag || viewAdapter.getHotTopicCount() == 0 || Math.abs(System.currentTimeMillis() - lastUpdateTime) > 5 * 60 * 1000) {
            // Load-more is switched off while page 0 is in flight, so no next-page request starts
            // at the same time.
            loadMoreChecker.setHasMore(false);
            model.loadHotTopics(getContext(), 0, 20, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                    final boolean success = result != null && result.isSuccess();
                    boolean hasMoreTemp = false;
                    if (success) {
                        // Same more-pages rule as load-more, with the page size written as 20.
                        hasMoreTemp = (result.getGroupTopics() != null && result.getGroupTopics().size() == 20) || (result.isLast() != null && !result.isLast());
                    }
                    final boolean hasMore = hasMoreTemp;


                    if (success) {
                        SimpleCache.getInstance().putLong("KEYSC_L_HOT_TOPIC_LAST_UPDATE_TIME", System.currentTimeMillis());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewAdapter.setHotTopics(model.getHotTopics());
                                viewAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreChecker.setHasMore(true);
                    }
                    // Runs on success and on failure. It sets the final load-more state and ends
                    // the pull-to-refresh spinner. The list is null-checked because the view may
                    // be gone when the response arrives.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreChecker.setHasMore(hasMore);
                            PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.listView);
                            if (listView != null) {
                                listView.setLoading(false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Called on a background thread from setHotTopics. It gathers the author id of every cached
     * topic across all pages and asks UserManager to fetch them. When that reports true, rows are
     * redrawn so names and avatars appear.
     */
    private void checkUsers(final List<GroupManager.TopicPageCache> topicCaches) {
        if (topicCaches != null && topicCaches.size() > 0) {
            List<Long> unexistUsers = new ArrayList<Long>();
            for (GroupManager.TopicPageCache cache : topicCaches) {
                if (cache.getTopics() != null)
                    for (Long id : cache.getTopics()) {
                        // Ids whose topic is not in the cache contribute no user id. The same
                        // author appearing on several topics is added once per topic.
                        GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(id);
                        if (topicBean != null) {
                            unexistUsers.add(topicBean.getUserId());
                        }
                    }
            }

            if (unexistUsers.size() > 0) {
                UserManager.getInstance().fetchUsers(getContext(), unexistUsers, new ActionTask.DualResultCallback<List<UserBean>, Boolean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, List<UserBean> result1, Boolean result2) {
                        // Only the Boolean decides the redraw. The returned users are not used
                        // here, because rows read authors from UserManager's cache.
                        if (result2 != null && result2) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login opens nothing. Codes not listed here go to the base class.
        if (requestCode == REQUEST_CODE_LOGIN_FOR_GROUP_MY) {
            if (resultCode == Activity.RESULT_OK) {
                FlowUtil.startGroupMy(getIContext());
            }
        } else if (requestCode == REQUEST_CODE_LOGIN_FOR_TOPIC_PARTAKE) {
            if (resultCode == Activity.RESULT_OK) {
                FlowUtil.startTopicMyCommented(getIContext());
            }
        } else if (requestCode == REQUEST_CODE_LOGIN_FOR_TOPIC_MY) {
            if (resultCode == Activity.RESULT_OK) {
                FlowUtil.startTopicMyPublished(getIContext());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds both adapters on return, so rows pick up any cache changes made while away.
        hotGroupAdapter.notifyDataSetChanged();
        viewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void reloadUi(GroupManager model) {
        // Called with the model; it reads the current group and topic lists into the two adapters.
        findViewById(R.id.headerContent).setVisibility(allowShowGroupItem() ? View.VISIBLE : View.GONE);
        // Assigns the list to the wrapper only. An existing pager adapter keeps its own list until
        // section 0 is rebound and getAdapter runs again.
        hotGroupAdapter.hots = model.getHotGroups();
        hotGroupAdapter.notifyDataSetChanged();

        viewAdapter.setHotTopics(model.getHotTopics());
        viewAdapter.notifyDataSetChanged();
    }

    private boolean allowShowGroupItem() {
        return true;
    }

    @Override
    public void onNotification(String notificationName, Object o) {
        // The body runs on the UI thread. Exceptions from the view lookup are swallowed, so a
        // notification that arrives when the header cannot be found changes nothing.
        if ("NOTIFICATION_GROUP_JOIN_UPDATE".equals(notificationName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        findViewById(R.id.headerContent).setVisibility(allowShowGroupItem() ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Implemented in init to open the detail screen of the tapped group.
     */
    static interface IHotGroupItemClickedListener {
        public void onHotGroupItemClicked(GroupBean g);
    }

    /**
     * Keeps the group list and click listener across pager adapter instances. Only a weak
     * reference to the newest adapter is held, so a discarded one can be collected, and
     * notifyDataSetChanged reaches it only while it is alive.
     */
    class HotGroupAdapterWrapper {
        private List<GroupBean> hots;
        WeakReference<HotGroupAdapter> adapterRef;
        private IHotGroupItemClickedListener listener;

        public GroupBean getItem(int idx) {
            // Expects hots to be non-null and idx to be below getCount.
            return hots.get(idx);
        }

        public PagerAdapter getAdapter() {
            HotGroupAdapter adapter = new HotGroupAdapter();
            // The adapter gets the same list reference. A later reassignment of the wrapper's hots
            // is not seen by this adapter.
            adapter.hots = hots;
            adapter.listener = listener;

            adapterRef = new WeakReference<HotGroupAdapter>(adapter);
            return adapter;
        }

        public void notifyDataSetChanged() {
            HotGroupAdapter adapter = null;
            if (adapterRef != null) {
                adapter = adapterRef.get();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        public int getCount() {
            // A null list counts as zero groups.
            return hots == null ? 0 : hots.size();
        }
    }

    /**
     * Each page is an inflated view that also serves as the page's key object, which is why
     * isViewFromObject compares identities.
     */
    class HotGroupAdapter extends PagerAdapter {
        private List<GroupBean> hots;
        private IHotGroupItemClickedListener listener;

        public GroupBean getItem(int idx) {
            return hots.get(idx);
        }

        @Override
        public int getCount() {
            return hots == null ? 0 : hots.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching; the view is added to the container further down, because
            // the returned key is that view.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.group_item, container, false);
            final View newIndicator = view.findViewById(R.id.indicator);
            final LazyLoadingImageView imageView = (LazyLoadingImageView) view.findViewById(R.id.image);
            TextView titleTextView = (TextView) view.findViewById(R.id.title);
            final View stateContent = view.findViewById(R.id.countContainer);

            final TextView peopleCountTextView = (TextView) view.findViewById(R.id.peopleCount);
            final TextView topicCountTextView = (TextView) stateContent.findViewById(R.id.topicCount);
            final TextView newCountTextView = (TextView) stateContent.findViewById(R.id.newCount);

            final GroupBean groupBean = getItem(position);
            imageView.setImageIdLarge(groupBean.getImage());
            titleTextView.setText(groupBean.getTitle());
            // Counts come from the model's state cache. Without a cached state, the counts and the
            // new-indicator are hidden until the page is rebuilt after requestGroupStates has
            // filled the cache.
            GroupStateBean s = model.getCachedGroupState(groupBean.getId());
            if (s != null) {
                newIndicator.setVisibility(s.isFlagNew() ? View.VISIBLE : View.GONE);

                stateContent.setVisibility(View.VISIBLE);
                peopleCountTextView.setVisibility(View.VISIBLE);
                // Each count is concatenated with a fixed label, so the number is shown as the
                // server sent it, with no capping.
                peopleCountTextView.setText(s.getMemberCount() + "人参与");
                topicCountTextView.setText(s.getTopicCount() + "个话题");
                newCountTextView.setText("今日" + s.getTopicCountNew() + "个新话题");
            } else {
                newIndicator.setVisibility(View.GONE);

                stateContent.setVisibility(View.GONE);
                peopleCountTextView.setVisibility(View.GONE);
            }
            container.addView(view);
            // Captures this page's group, so a tap reports the group for this position. A null
            // listener makes taps do nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onHotGroupItemClicked(groupBean);
                    }
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem returned as the key.
            container.removeView((View) object);
        }
    }

    final int hotTopicPageSize = 20;

    /**
     * Section 0 always has one row, which hosts the hot-group pager. Section 1 has one row per hot
     * topic id. hotIds is rebuilt only in notifyDataSetChanged, so every setHotTopics call must be
     * followed by it.
     */
    class ViewAdapter extends SectionedBaseAdapter {
        /**
         * Remembers the selected pager page across rebinds of section 0, because each rebind
         * installs a new pager adapter.
         */
        int hotGroupIndex;
        List<GroupManager.TopicPageCache> hotTopicCaches;
        List<Long> hotIds = new ArrayList<Long>();

        public void notifyDataSetChanged() {
            // Flattens the page caches in page order. For example, pages holding ids [5,6] and [7]
            // give hotIds [5,6,7]. Pages with null topics are skipped.
            hotIds.clear();
            if (hotTopicCaches != null) {
                for (GroupManager.TopicPageCache topicCache : hotTopicCaches) {
                    if (topicCache.getTopics() != null) {
                        for (Long id : topicCache.getTopics()) {
                            hotIds.add(id);
                        }
                    }
                }
            }
            super.notifyDataSetChanged();
        }

        public int getHotTopicCount() {
            return hotIds == null ? 0 : hotIds.size();
        }

        /**
         * Only stores the reference; visible rows change on the next notifyDataSetChanged. The
         * user fetch runs on a background thread.
         */
        public void setHotTopics(final List<GroupManager.TopicPageCache> topicCaches) {
            this.hotTopicCaches = topicCaches;

            runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    checkUsers(topicCaches);
                }
            });
        }

        public int getNextPageIndex() {
            // Uses the page index of the last cache entry, not the list size, so numbering follows
            // the server's indices.
            return hotTopicCaches == null || hotTopicCaches.size() == 0 ? 0 : hotTopicCaches.get(hotTopicCaches.size() - 1).getPageIndex() + 1;
        }

        @Override
        public Long getItem(int section, int position) {
            // Section 0 and position -1 yield null, so item clicks there find no topic.
            if (position == -1 || section == 0) {
                return null;
            }
            switch (section) {
                case 1:
                    return hotIds.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            // In section 1 the row id is the topic id itself. Position -1 gives -1, and section 0
            // gives 0.
            if (position == -1) {
                return -1;
            }
            switch (section) {
                case 1:
                    return hotIds.get(position);
            }
            return 0;
        }

        @Override
        public int getSectionCount() {
            return 2;
        }

        @Override
        public int getCountForSection(int section) {
            // For example, with 7 topic ids, section 0 reports 1 row and section 1 reports 7.
            return section == 0 ? 1 : hotIds == null ? 0 : hotIds.size();
        }

        @Override
        public View getSectionItemView(final int section, final int position, View convertView, ViewGroup parent) {
            // Both sections share one row layout. Each bind shows one half and hides the other,
            // because a recycled row may come from either section.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_topic_item, parent, false);
            }

            View hotGroupContent = convertView.findViewById(R.id.hotGroup);
            View hotTopicContent = convertView.findViewById(R.id.hotTopic);
            if (section == 0) {
                hotGroupContent.setVisibility(View.VISIBLE);
                hotTopicContent.setVisibility(View.GONE);

                // Clears bitmaps in the hidden topic half when a recycled row becomes the pager
                // row, releasing their images.
                clearMemory(hotTopicContent);

                ViewPager hotViewPager = (ViewPager) hotGroupContent.findViewById(R.id.hotViewPager);
                // A new pager adapter is created on each bind, and the wrapper's weak reference
                // moves to it.
                hotViewPager.setAdapter(hotGroupAdapter.getAdapter());
                final PageIndicator pageIndicator = (PageIndicator) hotGroupContent.findViewById(R.id.hotIndicator);

                hotViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // The page count is re-read on every selection, because the group list may
                        // have been replaced.
                        pageIndicator.setPageSize(hotGroupAdapter.getCount());
                        pageIndicator.setCurrentItem(i);
                        hotGroupIndex = i;
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                });
                int pageSize = hotGroupAdapter.getCount();
                pageIndicator.setPageSize(pageSize);

                // Clamps the remembered page to the current group count. For example, index 4 with
                // 3 groups becomes 2.
                if (hotGroupIndex < 0) {
                    hotGroupIndex = 0;
                }
                if (hotGroupIndex >= pageSize) {
                    hotGroupIndex = pageSize - 1;
                }
                hotViewPager.setCurrentItem(hotGroupIndex);
                pageIndicator.setCurrentItem(hotGroupIndex);

            } else {
                hotGroupContent.setVisibility(View.GONE);
                hotTopicContent.setVisibility(View.VISIBLE);

                ViewPager hotViewPager = (ViewPager) hotGroupContent.findViewById(R.id.hotViewPager);
                // Topic rows detach the pager adapter, so a recycled row does not keep group pages
                // alive.
                hotViewPager.setAdapter(null);

                TextView titleTextView = (TextView) hotTopicContent.findViewById(R.id.title);
                LazyLoadingImageView avatarImageView = (LazyLoadingImageView) hotTopicContent.findViewById(R.id.avatar);
                TextView userNameTextView = (TextView) hotTopicContent.findViewById(R.id.userName);
                TextView commentCountTextView = (TextView) hotTopicContent.findViewById(R.id.commentCount);
                TextView praiseCountTextView = (TextView) hotTopicContent.findViewById(R.id.praiseCount);
                LazyLoadingImageView imageView = (LazyLoadingImageView) hotTopicContent.findViewById(R.id.imageView);

                // Topic and author can both be missing from the caches. Fields are then cleared,
                // so a recycled row shows no stale values.
                GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(getItem(section, position));
                UserBean userBean = topicBean == null ? null : UserManager.getInstance().getCachedUser(topicBean.getUserId());

                ViewUtil.updateUserIdentifier((ImageView) hotTopicContent.findViewById(R.id.userIdentifier), userBean);
                if (topicBean != null) {
                    // The title comes from the article content and is trimmed. Without an article,
                    // the title is cleared.
                    titleTextView.setText(topicBean.getContentArticele() != null ? topicBean.getContentArticele().getTitle().trim() : null);
                    // Counts above 999 are capped. For example, 1500 shows "999+" and 999 shows
                    // "999".
                    commentCountTextView.setText(topicBean.getCommentCount() > 999 ? "999+" : String.valueOf(topicBean.getCommentCount()));
                    praiseCountTextView.setText(topicBean.getPraiseCount() > 999 ? "999+" : String.valueOf(topicBean.getPraiseCount()));
                    praiseCountTextView.setSelected(topicBean.isPraised());
                } else {
                    titleTextView.setText(null);
                    commentCountTextView.setText(null);
                    praiseCountTextView.setText(null);
                    praiseCountTextView.setSelected(false);
                }
                if (userBean != null) {
                    avatarImageView.setImageId(userBean.getAvatar(), "small2");
                    userNameTextView.setText(userBean.getUsername());
                } else {
                    avatarImageView.setImageBitmap(null);
                    userNameTextView.setText(null);
                }

                // Only the first non-blank photo is needed for the thumbnail
                final String[] photosArray = topicBean == null || topicBean.getImage() == null ? null : topicBean.getImage().split(",");
                // Image ids are comma-separated. For example, " ,a,b" splits into " ", "a", "b";
                // the blank entry is skipped and "a" is kept.
                List<String> photos = new ArrayList<>();
                if (photosArray != null) {
                    for (String one : photosArray) {
                        if (one != null && one.trim().length() > 0) {
                            photos.add(one);
                            break;
                        }
                    }
                }

                String image = null;
                if (photos.size() > 0) {
                    image = photos.get(0);
                } else {
                    // When no listed photo exists, the first image found in the topic content is
                    // used instead.
                    image = GroupTopicBean.getFirstContentImage(topicBean);
                }
                // A blank or missing image hides the thumbnail and drops any bitmap left from a
                // recycled row.
                if (image != null && image.trim().length() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageId(image, "small");
                } else {
                    imageView.setVisibility(View.GONE);
                    imageView.setImageBitmap(null);
                }

                final View borderBottom = hotTopicContent.findViewById(R.id.borderBottom);
                // Only the last row of a section with more than one row hides its bottom border.
                // For example, with 5 rows position 4 hides it, while a single row at position 0
                // keeps it.
                borderBottom.setVisibility(position != 0 && position == getCountForSection(section) - 1 ? View.GONE : View.VISIBLE);

            }
            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent, boolean isPinned) {

            // Header views are shared and toggled the same way as item rows. Only the group header
            // gets a "more" link, which opens the full group list.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_topic_title, parent, false);
            }
            View hotGroupHeader = convertView.findViewById(R.id.hotGroupHeader);
            View hotTopicHeader = convertView.findViewById(R.id.hotTopicHeader);
            if (section == 0) {
                hotGroupHeader.setVisibility(View.VISIBLE);
                hotTopicHeader.setVisibility(View.GONE);

                hotGroupHeader.findViewById(R.id.hotGroupMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startGroupList(getIContext());
                    }
                });
            } else {
                hotGroupHeader.setVisibility(View.GONE);
                hotTopicHeader.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Walks the view tree recursively and sets every ImageView's bitmap to null.
         */
        private void clearMemory(View v) {
            if (v instanceof ImageView) {
                ((ImageView) v).setImageBitmap(null);
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    clearMemory(((ViewGroup) v).getChildAt(i));
                }
            }
        }

    }

    /**
     * Requests fresh states for the given groups by id. A null or empty list sends nothing. On a
     * successful response, it notifies model listeners, which the model's state cache can be
     * re-read from.
     */
    private void requestUpdateGroupState(List<GroupBean> gs) {
        if (gs != null && gs.size() > 0) {
            List<Long> ids = new ArrayList<Long>();
            for (GroupBean g : gs) {
                ids.add(g.getId());
            }
            model.requestGroupStates(getContext(), ids, new ActionTask.ResultCallback<GroupStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupStatsResponseBean result) {
                    // Success is judged from the ActionResponse, not from the parsed result bean.
                    if (response.isSuccess()) {
                        model.notifyModelUpdate();
                    }
                }
            });
        }
    }


}
