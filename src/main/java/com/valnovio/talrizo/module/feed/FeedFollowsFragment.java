/*
 * Shows posts from the accounts the current user follows in a pull-to-refresh list that loads
 * further pages as the user scrolls. When there is nothing to show, a recommended-users child
 * fragment takes the list's place. Refresh and load-more both ask FeedManager for data but never
 * read the response feeds: reloadUi rebuilds the adapter from FeedManager's follow-feed cache and
 * stores the first row's feed id with ChangesManager. A refresh checks the cached follow list
 * first and, when it is empty, fetches follows before it asks for any feeds. Feed-delete
 * notifications remove a row on the main thread, and a row click opens its ad or the feed detail.
 */
package com.valnovio.talrizo.module.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FollowBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.FollowsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.changes.ChangesManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.user.recommend.RecommendUsersFragment;

import java.util.List;

public class FeedFollowsFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    /**
     * Read once when the class loads. The same value sets the size of every request and is the
     * threshold that ResponseBean.hasMore uses, so the two always agree.
     */
    private static final int pageSize = SystemConfigManager.getInstance().getPageSize();

    @BindObj
    FeedAdapter viewAdapter;

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Created lazily by showRecommendUsers and then reused, so hiding it and showing it again
     * keeps the same instance.
     */
    RecommendUsersFragment recommendUsersFragment;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the existing rows on return to the screen without fetching anything.
        viewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        EventLogger.logEvent("show_feed_follow");

        // Marks the adapter's rows as follow-feed rows and hides the followed state on their
        // follow buttons, since every author here is already followed.
        viewAdapter.setFrom(FeedAdapter.FeedSource.Follow);
        viewAdapter.setFollowButtonFollowedShow(false);
        // Subscribes to feed deletions, which onNotification handles.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_FEED_DELETE");

        // Load-more asks for feeds after the adapter's last feed id. On success the list is
        // rebuilt from the cache through reloadUiNow, not from the response.
        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil
                .setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
                    @Override
                    public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                        // The adapter's last feed id is the paging cursor, so the next page
                        // continues from the last row on screen.
                        FeedManager.getInstance().loadMoreFollowFeed(getContext(), viewAdapter.getLastFeedId(), pageSize, new ActionTask.ResultCallback<FeedsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedsResponseBean result) {
                                boolean ok = ResponseBean.isSuccess(result);
                                // The && short-circuits, so result.isLast() is only read after
                                // isSuccess passes. A failed request always gives hasMore false.
                                boolean hasMore = ok && ResponseBean.hasMore(result.isLast(), result.getFeeds(), pageSize);

                                if (ok) {
                                    reloadUiNow();
                                }
                                // Called on success and on failure alike, so the load-more footer
                                // always leaves its loading state.
                                loadMoreCallback.setLoadMoreFinished(ok, hasMore);
                            }
                        });
                    }
                });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Wraps the feed request so that it can run at once or later, from inside the
                // follows callback, once follows are known.
                Runnable todoRefresh = new Runnable() {
                    @Override
                    public void run() {
                        FeedManager.getInstance().refreshFollowFeed(getContext(), pageSize, new ActionTask.ResultCallback<FeedsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final FeedsResponseBean result) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hides the first-load spinner that init shows when the
                                        // cache is empty. It is posted to the main thread because
                                        // it touches a view.
                                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                                    }
                                });
                                listView.setLoading(false);


                                boolean ok = ResponseBean.isSuccess(result);
                                boolean hasMore = ok && ResponseBean.hasMore(result.isLast(), result.getFeeds(), pageSize);
                                if (ok) {
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            reloadUiNow();

                                            // The rows come from the cache, so zero rows after a
                                            // successful refresh means the followed accounts have
                                            // no posts. In that case recommendations are shown;
                                            // otherwise any shown recommendations are hidden.
                                            if (viewAdapter.getRowCount() == 0) {
                                                showRecommendUsers();
                                            }
                                            else {
                                                hideRecommendUsers();
                                            }

                                        }
                                    });
                                }
                                else {
                                    // On failure the rows on screen stay as they were and only an
                                    // error is shown.
                                    ViewUtil.showNetworkError(getContext(), result);
                                }
                                // Runs after every refresh. A failed refresh sets hasMore to
                                // false, which stops paging until a later refresh succeeds.
                                loadMoreController.setHasMore(hasMore);
                            }
                        });
                    }
                };

                // Without cached follows, reload them first; if there are still none, show recommended users
                List<FollowBean> follows = UserManager.getInstance().getCachedFollows(ContextManager.getInstance().getCurrentUser().getId());
                // A null list and an empty list are treated the same.
                if (follows==null || follows.size()==0) {
                    UserManager.getInstance().refreshFollows(getContext(), ContextManager.getInstance().getCurrentUser().getId(), 20, new ActionTask.ResultCallback<FollowsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FollowsResponseBean result) {
                            if (ResponseBean.isSuccess(result)) {
                                // The cache is read again instead of the response, so the decision
                                // rests on what refreshFollows stored.
                                List<FollowBean> follows = UserManager.getInstance().getCachedFollows(ContextManager.getInstance().getCurrentUser().getId());
                                if (follows!=null && follows.size()!=0) {
                                    todoRefresh.run();
                                } else {
                                    // The user still follows no one, so the feed request is
                                    // skipped. The spinner stops, paging is turned off and
                                    // recommendations are shown.
                                    listView.setLoading(false);
                                    loadMoreController.setHasMore(false);
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showRecommendUsers();
                                        }
                                    });
                                }
                            }
                            else {
                                // Follows could not be loaded, so no feed request is made and only
                                // the error is shown.
                                listView.setLoading(false);
                                showNetworkError(result);
                            }

                        }
                    });
                }
                else {
                    // Follows are already cached, so the feed request goes out directly.
                    todoRefresh.run();
                }
            }
        });

        listView.setAdapter(viewAdapter);

        // 初始化数据
        boolean hasNewChanges = ChangesManager.getInstance().hasNewChanges();
        // hasNewChanges is captured before reloadUiNow, because reloadUi stores the first feed id
        // with ChangesManager.
        reloadUiNow();
        List<FollowBean> follows = UserManager.getInstance().getCachedFollows(ContextManager.getInstance().getCurrentUser().getId());
        // At this point recommendations appear only if the child fragment already exists. On a
        // first visit the refresh path reaches showRecommendUsers instead.
        if (recommendUsersFragment!=null && (follows==null || follows.size()==0)) {
            showRecommendUsers();
        }


        // An empty cache shows the loading view and refreshes. Cached rows are refreshed only when
        // ChangesManager reported new changes; otherwise they are shown without a network call.
        if (viewAdapter.getRowCount()==0) {
            findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            listView.refreshNow();
        } else if (hasNewChanges) {
            listView.refreshNow();
        }

        viewAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int index, Object item, View clickedView) {
                FeedAdapter.FeedItem feedItem = (FeedAdapter.FeedItem) item;
                if (feedItem instanceof FeedAdapter.FeedItem) {
                    // An ad takes precedence: its click is uploaded and then handled. Otherwise
                    // the feed detail opens by id, and a row with neither does nothing.
                    if (feedItem.advertisement!=null) {
                        AdvertisementManager.getInstance().uploadClick(feedItem.advertisement);
                        AdvClickHandler.handleAdvClicked((BaseActivity) getActivity(), feedItem.advertisement, null);
                    }
                    else if (feedItem.feed!=null) {
                        FlowUtil.startFeedDetail(getContext(), feedItem.feed.getId());
                    }
                }
            }
        });
    }

    /**
     * Hides the fragment instead of removing it, so showRecommendUsers can show it again without
     * recreating it.
     */
    private void hideRecommendUsers () {
        if (recommendUsersFragment !=null) {
            getChildFragmentManager().beginTransaction().hide(recommendUsersFragment).commitAllowingStateLoss();
        }
    }
    private void showRecommendUsers () {
        if (recommendUsersFragment==null) {
            recommendUsersFragment = new RecommendUsersFragment();
        }
        // If the container does not already hold this instance, replace attaches it; otherwise it
        // is only unhidden. commitAllowingStateLoss lets these calls run from network callbacks
        // even after the state has been saved.
        if (getChildFragmentManager().findFragmentById(R.id.recommendFriends) != recommendUsersFragment) {
            getChildFragmentManager().beginTransaction().replace(R.id.recommendFriends, recommendUsersFragment).commitAllowingStateLoss();
        }
        else {
            getChildFragmentManager().beginTransaction().show(recommendUsersFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 175 triggers a forced list refresh when the result is OK. Any exception from
        // the refresh is caught and dropped, and every other request code goes to the superclass.
        if (requestCode == 175) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    this.listView.refresh(true);
                } catch (Exception e) {
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feed_follows, parent, false);
    }

    @Override
    public void onNotification(String notificationName, final Object object) {
        // The payload must be the deleted feed's Long id; any other payload type is ignored.
        if ("NOTIFICATION_FEED_DELETE".equals(notificationName)) {
            if (object instanceof Long) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewAdapter.removeFeed((Long) object);
                        viewAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // The whole list is replaced from the cache, so both refresh and load-more show exactly
        // what FeedManager has cached.
        viewAdapter.setFeeds(FeedManager.getInstance().getFollowedFeedInCache());
        viewAdapter.notifyDataSetChanged();
        // Stores the first row's feed id as the latest seen id for the follow feed.
        ChangesManager.getInstance().setFeedFollowLastestId(getContext(), viewAdapter.getFirstFeedId());
    }

}
