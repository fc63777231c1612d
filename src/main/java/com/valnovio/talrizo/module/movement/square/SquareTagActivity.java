/*
 * Shows one square tag's header image and title above a pull-to-refresh, load-more feed of entries
 * under that tag. The tag arrives as a JSON string in the bundle given to init, and the screen
 * closes if that yields no tag. A refresh replaces the adapter's feeds, while load-more passes the
 * adapter's last item id as a cursor and appends. Tapping a feed row opens its structured plan
 * preview and logs a click event.
 */
package com.valnovio.talrizo.module.movement.square;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.StSquareTagBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

@BindLayout(R.layout.square_tag)
public class SquareTagActivity extends BaseActivityPh {
    @BindView(R.id.listView)
    RecyclerView listView;

    @BindView(R.id.tagImage)
    LazyLoadingImageView tagImage;
    @BindView(R.id.tagTitle)
    TextView tagTitle;

    /**
     * Assigned in init before any listener is attached. The load-more and refresh callbacks read
     * its id through the outer instance.
     */
    StSquareTagBean tag;

    final int pageSize = 20;

    SquareItemAdapter feedAdapter = new SquareItemAdapter();

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    protected void init(Bundle b) {
        StSquareTagBean tag = JsonUtil.fromJsonString(b.getString("KEY_O_SQUARE_TAG"), StSquareTagBean.class);
        this.tag = tag;
        // Closing here returns before any view or listener is set up, so no request is made
        // without a tag.
        if (tag == null) {
            finish();
            return;
        }

        this.tagImage.setImageIdLarge(tag.getImage());
        this.tagTitle.setText(this.tag.getTag());

        // The play count is shown on the second line only.
        this.feedAdapter.setShowPlayCountAtLine1(false);
        this.feedAdapter.setShowPlayCountAtLine2(true);
        this.listView.setAdapter(this.feedAdapter);

        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(this.listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                // Paging is by cursor: feedAdapter.getLastId() marks where the next pageSize feeds
                // start, so no page counter is kept.
                FeedManager.getInstance().loadMoreStSquareTagFeed(getContext(), SquareTagActivity.this.tag.getId(), false, feedAdapter.getLastId(), pageSize, new ActionTask.ResultCallback<FeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final FeedsResponseBean bean) {
                        final boolean suc = ResponseBean.isSuccess(bean);
                        // The short-circuit reads bean's fields only on success, so any failure
                        // reports no more items.
                        boolean hasMore = suc && ResponseBean.hasMore(bean.isLast(), bean.getFeeds(), pageSize);

                        if (suc) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    feedAdapter.addStFeed(bean.getFeeds());
                                    feedAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // The load-more state is updated right away; the rows arrive when the
                        // posted runnable runs.
                        loadMoreCallback.setLoadMoreFinished(suc, hasMore);
                    }
                });

            }
        });

        this.listView.setPullToRefreshEnable(true);
        this.listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FeedManager.getInstance().refreshStSquareTagFeed(getContext(), SquareTagActivity.this.tag.getId(), false, pageSize, new ActionTask.ResultCallback<FeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final FeedsResponseBean bean) {
                        // Clears the loading state whatever the outcome.
                        listView.setLoading(false);
                        if (ResponseBean.isSuccess(bean)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    feedAdapter.setStFeeds(bean.getFeeds());
                                    feedAdapter.notifyDataSetChanged();
                                    // The load-more state is set in the same main-thread step that
                                    // replaces the feeds. On failure it keeps its previous value
                                    // and an error is shown instead.
                                    loadMoreController.setHasMore(ResponseBean.hasMore(bean.isLast(), bean.getFeeds(), pageSize));
                                }
                            });
                        } else {
                            showNetworkError(bean);
                        }
                    }
                });

            }
        });

        feedAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object obj, View v) {
                // Only FeedBean rows open the preview and log the event; other objects are
                // ignored.
                if (obj instanceof FeedBean) {
                    FlowUtil.startStructedPlanPreview(getHostInterface(), (FeedBean) obj, null);
                    EventLogger.logEvent("square_click_feed");
                }
            }
        });

        // Called last, once the adapter, click listener and both list listeners are in place.
        this.listView.refresh(true);
    }

}
