/*
 * Shows the feeds of one square tag, whose JSON arrives in the launch bundle, under a header with
 * the tag's image and title. Two paths fill the shared adapter. Pull-to-refresh, fired once
 * automatically at startup, replaces the list with the first page and resets the load-more
 * helper's has-more flag. The load-more helper appends later pages, keyed by the last feed id
 * already in the adapter. Both network callbacks post their adapter changes to the main thread,
 * and tapping a feed opens its detail screen.
 */
package com.valnovio.talrizo.module.square;

import android.os.Bundle;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.StSquareTagBean;
import com.talrizo.core.bean.feed.FeedContextBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.feed.FeedManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.LoadMoreHelper;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.ActivityLauncher;

@BindLayout(value = R.layout.square_tag)
public class SquareTagActivity extends BaseActivityPh {

    @BindView(value = R.id.listView)
    com.talrizo.core.ui.listview.overscroll.ListView listView;
    @BindView(value = R.id.tagImage)
    LazyLoadingImageView tagImage;
    @BindView(value = R.id.tagTitle)
    TextView tagTitle;

    /**
     * Shared by the refresh and load-more paths, so its last feed id is the cursor for the next
     * page.
     */
    FeedListAdapter adapter = new FeedListAdapter();

    /**
     * Used both as the request size and as the threshold for deciding whether another page may
     * exist.
     */
    final int pageSize = 20;

    /**
     * Set once in init; when parsing yields null the activity finishes before any listener is
     * attached, so the callbacks below can use it without a null check.
     */
    StSquareTagBean squareTag;

    @Override
    protected void updateUi(ModelNotifier taskFlag) {
    }

    @Override
    protected void init(Bundle data) {
        squareTag = JsonUtil.fromJson(data.getString("KEY_O_SQUARE_TAG"), StSquareTagBean.class);
        if (squareTag == null) {
            finish();
            return;
        }

        tagImage.setImageIdLarge(squareTag.getImage());
        tagTitle.setText(squareTag.getTag());

        // Tag labels are hidden and each feed's user is shown.
        adapter.setShowTags(false);
        adapter.setShowUsers(true);
        listView.setAdapter(adapter);

        // Loads the next page of the tag's feeds when the list reaches its end
        LoadMoreHelper.Controller loader = LoadMoreHelper.setup(listView, pageSize, new LoadMoreHelper.OnLoadMoreListener() {

            @Override
            public void onLoadMore(com.talrizo.core.ui.listview.overscroll.ListView view, final LoadMoreHelper.Callback callback) {
                // Asks for the page after adapter.getLastFeedId(), so it must only run after a
                // refresh has put the first page in the adapter.
                FeedManager.getInstance().loadMoreTagFeeds(getContext(), squareTag.getId(), false, adapter.getLastFeedId(),
                    pageSize, new ActionTask.ResultCallback<FeedsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse status, final FeedsResponseBean result) {
                            final boolean success = ResponseBean.isSuccess(result);
                            // hasMore is only evaluated on success, so result's fields are never
                            // read when the response failed; on failure it stays false.
                            final boolean hasMore = success&&ResponseBean.hasMore(result.isLast(), result.getFeeds(), pageSize);
                            if (success) {
                                // The append is posted to the main thread because the adapter
                                // backs a visible list.
                                MainThreadUtil.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.addFeeds(result.getFeeds());
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            // Runs on the callback's own thread whether or not the request
                            // succeeded, so the helper always leaves its loading state.
                            callback.finish(success, hasMore);
                        }
                    });

            }
        });
        listView.setPullToRefreshEnable(true);
        // Pull to refresh reloads the first page
        listView.setPullToRefreshSimpleListener(new ListView.PullToRefreshSimpleListener()
        {
            @Override
            public void onRefresh() {
                FeedManager.getInstance().refreshTagFeeds(getContext(), squareTag.getId(), false, pageSize,
                        new ActionTask.ResultCallback<FeedsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse status, final FeedsResponseBean result) {
                                // Cleared before the result is checked, so the refresh indicator
                                // stops on both success and failure.
                                listView.setLoading(false);
                                if (ResponseBean.isSuccess(result)) {
                                    MainThreadUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // setFeeds replaces the list rather than appending,
                                            // and the has-more flag is recomputed from this first
                                            // page so load-more can start again.
                                            adapter.setFeeds(result.getFeeds());
                                            adapter.notifyDataSetChanged();
                                            loader.setHasMore(ResponseBean.hasMore(result.isLast(), result.getFeeds(), pageSize));
                                        }
                                    });
                                }else {
                                    // Only refresh failures show an error; load-more failures just
                                    // report back through the helper callback.
                                    showNetworkError(result);
                                }
                            }
                        });
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list can hold positions that are not feeds, so only FeedBean items open a
                // detail screen.
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof FeedBean) {
                    ActivityLauncher.startFeedDetail(getBaseActivity(), (FeedBean)obj, (FeedContextBean) null);
                }
            }
        });
        ((PullToRefreshImpl)listView).autoRefresh(true);
    }

}
