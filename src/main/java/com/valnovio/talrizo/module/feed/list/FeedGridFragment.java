/*
 * Shows one user's feeds as a grid of image tiles with pull-to-refresh and paged loading of 20
 * feeds at a time. Refresh replaces the adapter's list through setFeeds, and load-more appends
 * through addFeeds, using the last loaded feed id as the cursor. Both paths drop deleted feeds and
 * ask VideoManager to fetch the videos of any feeds that have a video id, redrawing the grid when
 * that fetch reports true. Every change to the adapter's list is posted to the main thread
 * together with its notify call. Tapping a tile opens that feed's detail screen.
 */
package com.valnovio.talrizo.module.feed.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.layout.RatioLayout;
import com.talrizo.core.ui.recyclerview.GridAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedGridFragment extends BaseFragmentPh {
    /**
     * One adapter serves both refresh and load-more; its list also supplies the paging cursor.
     */
    private FeedAdapter adapter = new FeedAdapter();
    @BindView(R.id.listView)
    RecyclerView listView;
    /**
     * Kept so that a refresh can reset the has-more state after the list starts over from the
     * first page.
     */
    private LoadMoreUtil.LoadMoreController loadMoreController;
    private long userId;

    /**
     * Packs the user id and source feed id into the arguments bundle; init reads the user id back
     * from the same key.
     */
    public static final Fragment build(long userId, long fromFeedId) {
        Fragment sfrag = new FeedGridFragment();
        sfrag.setArguments(BundleBuilder.create().putLong("KEY_L_USER_ID", userId).putLong("KEY_L_FROM_FEED_ID", fromFeedId).getBundle());
        return sfrag;
    }

    /**
     * Collects the non-zero video ids of the given feeds; for feeds with video ids 0, 7 and 9 it
     * requests [7, 9]. A null list or a list with no video ids sends no request. The grid is
     * redrawn on the main thread only when the callback's extra flag is true.
     */
    private void checkVideo(List<FeedBean> feeds) {
        if (feeds != null) {
            List<Integer> videoIds = new ArrayList<>();
            for (FeedBean feed : feeds) {
                if (feed.getVideoId() != 0) {
                    videoIds.add(feed.getVideoId());
                }
            }
            if (videoIds.size() > 0) {
                VideoManager.getInstance().fetchVideos(getContext(), videoIds, new ActionTask.DualResultCallback<VideosResponseBean, Boolean>() {
                    public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean responseBean, Boolean additional) {
                        if (additional != null && additional.booleanValue()) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                public void run() {
                                    FeedGridFragment.this.adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.feed_list, viewGroup, false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the existing tiles from the adapter's current list without fetching anything
        // new.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle bundle) {
        // Falls back to -1 when the arguments carry no user id.
        this.userId = bundle.getLong("KEY_L_USER_ID", -1);
        TextView tv = (TextView) findViewById(R.id.noResultText);

        long currentUserId = ContextManager.getInstance().getCurrentUser().getId();
        boolean current = this.userId >= currentUserId;
        if (!current || this.userId <= currentUserId) {
            tv.setText("暂时没有图片哦");
        } else {
            tv.setText("暂时没有图片哦");
        }

        // One dip in pixels is used for both grid gaps and the list's left and right padding, so
        // edge tiles sit as far from the border as from each other.
        int value = ViewUtil.dipToPx(getContext(), 1.0f);
        this.adapter.setGap(value, value);
        this.listView.setPullToRefreshEnable(true);
        this.listView.setPadding(value, 0, value, 0);
        this.listView.addStaticTopGap(1);
        // The page size 20 appears here, in the load request and in the hasMore checks; all of
        // them need to match for paging to end at the right point.
        this.loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(this.listView, 20, new LoadMoreUtil.LoadMoreListener() {
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                // getLastFeedId returns 0 for an empty list, so the first load-more on an empty
                // grid sends 0 as the cursor.
                FeedManager.getInstance().loadMoreFeeds(FeedGridFragment.this.getApplicationContext(), FeedGridFragment.this.userId, FeedGridFragment.this.adapter.getLastFeedId(), 20, true, new ActionTask.ResultCallback<FeedsResponseBean>() {
                    public void actionFinished(ActionRequest request, ActionResponse response, final FeedsResponseBean bean) {
                        boolean ok = ResponseBean.isSuccess(bean);
                        if (ok) {
                            // Video fetching starts right away, but the list is only changed
                            // inside the posted Runnable, so the change and its notify happen
                            // together on the main thread.
                            FeedGridFragment.this.checkVideo(bean.getFeeds());
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                public void run() {
                                    FeedGridFragment.this.adapter.addFeeds(bean.getFeeds());
                                    FeedGridFragment.this.adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(FeedGridFragment.this.getContext(), bean);
                        }
                        // Runs on success and on failure, so the controller always learns that the
                        // load ended; on failure, hasMore is reported as false.
                        callback.setLoadMoreFinished(ok, ok && ResponseBean.hasMore(bean.isLast(), bean.getFeeds(), 20));
                    }
                });
            }
        });
        this.listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            public void onRefresh() {
                FeedManager.getInstance().refreshFeeds(FeedGridFragment.this.getContext(), FeedGridFragment.this.userId, 20, true, new ActionTask.ResultCallback<FeedsResponseBean>() {
                    public void actionFinished(ActionRequest request, ActionResponse response, final FeedsResponseBean bean) {
                        // The refresh spinner is stopped first, whatever the outcome.
                        FeedGridFragment.this.listView.setLoading(false);
                        if (ResponseBean.isSuccess(bean)) {
                            FeedGridFragment.this.checkVideo(bean.getFeeds());
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                public void run() {
                                    FeedGridFragment.this.adapter.setFeeds(bean.getFeeds());
                                    FeedGridFragment.this.adapter.notifyDataSetChanged();
                                    try {
                                        // The empty-state view is shown only when the refreshed
                                        // list has no rows left after deleted feeds are removed;
                                        // any exception from finding or updating the view is
                                        // ignored.
                                        FeedGridFragment.this.findViewById(R.id.noResult).setVisibility(FeedGridFragment.this.adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
                                    } catch (Exception e) {
                                    }
                                    // After a refresh the list holds only the first page, so
                                    // has-more is worked out again from that page's isLast flag
                                    // and size.
                                    FeedGridFragment.this.loadMoreController.setHasMore(ResponseBean.hasMore(bean.isLast(), bean.getFeeds(), 20));
                                }
                            });
                            return;
                        }
                        // On failure the old tiles stay in place and only the network error is
                        // shown.
                        ViewUtil.showNetworkError(FeedGridFragment.this.getContext(), bean);
                    }
                });
            }
        });
        this.listView.setAdapter(this.adapter);
        // On first open the adapter is empty, so the list shows its loading state until a response
        // arrives.
        if (this.adapter.getRowCount() == 0) {
            this.listView.setLoading(true);
        }

        ContextManager.getInstance().getCurrentUser().getId();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    /**
     * Holds the feed list behind the grid; getDataCount and getItemView read from it, and setFeeds
     * and addFeeds are its only writers besides removeDeleted.
     */
    class FeedAdapter extends GridAdapter {
        private List<FeedBean> items = new ArrayList<>();

        public FeedAdapter() {
            super(3);
        }

        /**
         * Walks from the end so that removing index i does not shift the entries still to be
         * checked; with [a, deleted, c] it removes index 1 and keeps a and c in order. Any
         * exception stops the pass silently, leaving the rest of the list as it was.
         */
        private void removeDeleted() {
            try {
                for (int i = this.items.size() - 1; i >= 0; i--) {
                    if (FeedBean.isDeleted(this.items.get(i))) {
                        this.items.remove(i);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * A null page adds nothing, but deleted feeds already in the list are still removed.
         */
        public void addFeeds(List<FeedBean> items) {
            if (items != null) {
                this.items.addAll(items);
            }
            removeDeleted();
        }

        @Override
        public int getDataCount() {
            // Counts only the feeds held after filtering; the base class works out rows from this
            // count, which refresh then reads as getRowCount.
            return this.items.size();
        }

        @Override
        public View getItemView(ViewGroup parent, int position, View convertView) {
            // A tile is built on first use: a RatioLayout holding a full-size image. A reused view
            // already has that image.
            if (convertView == null) {
                RatioLayout layout = new RatioLayout(parent.getContext());
                convertView = layout;
                ImageView image = new LazyLoadingImageView(parent.getContext());
                image.setId(R.id.imageView);
                layout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            // feed is final so the click listener below can capture it; the listener is set again
            // on every bind, so a reused tile opens its current feed, not the one it showed
            // before.
            final FeedBean feed = this.items.get(position);
            ((LazyLoadingImageView) convertView.findViewById(R.id.imageView)).setImageId(AppUtil.getImageDefault(feed.getImage()), "medium");
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FlowUtil.startFeedDetail(FeedGridFragment.this.getContext(), feed.getId());
                }
            });
            return convertView;
        }

        public long getLastFeedId() {
            // The last item's id is the cursor for the next page; 0 means nothing is loaded yet.
            return this.items.size() > 0 ? this.items.get(this.items.size() - 1).getId() : 0;
        }

        public void setFeeds(List<FeedBean> items) {
            // Clearing before adding makes a refresh replace the whole grid; a null page leaves it
            // empty.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            removeDeleted();
        }
    }
}
