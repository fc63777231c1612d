/*
 * Shows one user's feeds as a paged, pull-to-refresh list in a RecyclerView backed by a single
 * FeedAdapter created in the constructor. init wires three data paths into that adapter. Load-more
 * appends pages fetched after the adapter's last feed id, pull-to-refresh replaces the contents,
 * and a long-press delete removes one feed once the server confirms it. Each network callback
 * posts its adapter changes to the UI thread through MainThreadUtil before notifying. Refresh and
 * load-more decide whether more pages remain by the same rule on page size 10 and the isLast flag.
 */
package com.valnovio.talrizo.module.feed.list;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.feed.FeedAdapter;

public class FeedListFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Id of the user whose feeds are listed. It decides whether long-press delete is allowed and
     * which empty-state text is shown.
     */
    private long userId;
    private FeedAdapter adapter ;
    /**
     * Controller returned by LoadMoreUtil; reloadFeeds uses it to reset the has-more state after a
     * refresh.
     */
    private LoadMoreUtil.LoadMoreController loadMoreHelper;

    public FeedListFragment() {
        // The adapter exists before init runs and keeps its rows for the life of this instance;
        // init only enters the loading state when it is empty.
        adapter = new FeedAdapter();
    }

    public static final Fragment build(long userId, long lessonId) {
        Fragment rst = new FeedListFragment();
        // Only userId goes into the arguments, under the same key that init reads back.
        rst.setArguments(BundleBuilder.create().putLong("KEY_L_USER_ID", userId).getBundle());
        return rst;
    }

    /**
     * Shows a one-entry context menu; only choosing index 0 proceeds to deletion, and any other
     * outcome does nothing.
     */
    private void deleteFeed(FeedBean feed) {
        String[] tt = new String[]{"删除"};
        ViewUtil.showContextMenu(getContext(), tt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0) {
                    deleteFeedImpl(feed);
                }
            }
        });
    }

    /**
     * Shows the blocking loading indicator while FeedManager deletes on the server; the local row
     * is removed only after both transport and body report success.
     */
    private void deleteFeedImpl(FeedBean feed) {
        showActivityLoading();
        FeedManager.getInstance().deleteFeed(getContext(), feed, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean response) {
                // Dismissed before the outcome is checked, so the indicator clears on success and
                // failure alike.
                dismissActivityLoading();
                if (actionResponse.isSuccess() && response!=null && response.isSuccess()) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.removeFeed(feed);
                            adapter.notifyDataSetChanged();

                            // Updates the empty state after removal, e.g. deleting the last
                            // remaining feed brings getRowCount to 0 and shows noResult; any
                            // exception from the lookup is swallowed so the callback cannot crash.
                            try {
                                View noResult = findViewById(R.id.noResult);
                                noResult.setVisibility(adapter.getRowCount()==0?View.VISIBLE:View.GONE);
                            }catch (Exception e){}
                        }
                    });
                } else {
                    // On failure the list is left unchanged and only the network error is shown.
                    ViewUtil.showNetworkError(getActivity(), response);
                }
            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feed_list, container, false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears a loading indicator that is still showing when the fragment restarts, such as one
        // from deleteFeedImpl.
        dismissActivityLoading();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        getView().setBackgroundColor(getContext().getResources().getColor(R.color.screen_bg));

        // Falls back to the signed-in user's id when the key is absent.
        userId = savedInstanceState.getLong("KEY_L_USER_ID", ContextManager.getInstance().getCurrentUser().getId());

        // Pages are 10 feeds; loadMoreFeeds gets the adapter's last feed id as its cursor, so each
        // page continues after what is already shown.
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 10, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                FeedManager.getInstance().loadMoreFeeds(getApplicationContext(), userId, adapter.getLastFeedId(), 10, false, new ActionTask.ResultCallback<FeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final FeedsResponseBean response) {
                        if (actionResponse.isSuccess() && response!=null && response.isSuccess()) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addFeeds(response.getFeeds());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(getContext(), response);
                        }

                        // hasMore is true only for a successful response that either holds a full
                        // page or has isLast explicitly false: 10 feeds gives true, 7 feeds with
                        // isLast false gives true, 7 feeds with isLast null gives false.
                        boolean hasMore = false;
                        if (response != null && response.isSuccess() && ( (response.getFeeds()!=null && response.getFeeds().size() == 10) || (response.isLast()!=null && !response.isLast()) )) {
                            hasMore = true;
                        }
                        // Called on every outcome so the load-more controller always leaves its
                        // loading state; success needs both transport and body success.
                        callback.setLoadMoreFinished(actionResponse.isSuccess() && response!=null && response.isSuccess(), hasMore);
                    }
                });
            }
        });

        listView.setAdapter(adapter);

        // Selects which of the two empty-state texts the noResultText view shows.
        boolean isMe = userId == ContextManager.getInstance().getCurrentUser().getId();
        TextView noResultText = (TextView) findViewById(R.id.noResultText);
        noResultText.setText(isMe ? "开启第一次训练打卡，记录我的华丽蜕变" : "Ta是个新朋友，下次再来关心Ta吧！");

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFeeds();
            }
        });

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View view) {
                // Rows that are not FeedItem are ignored; an item carrying both a feed and an
                // advertisement opens the detail screen and also reports the ad click.
                if(data instanceof FeedAdapter.FeedItem) {
                    FeedAdapter.FeedItem item = (FeedAdapter.FeedItem) data;

                    if(item.feed!=null) {
                        FlowUtil.startFeedDetail(getContext(), item.feed.getId());
                    }
                    if(item.advertisement!=null) {
                        AdvertisementManager.getInstance().uploadClick(item.advertisement);
                    }


                }
            }
        });

        adapter.setOnLongClickListener(new FeedAdapter.LongClickListener() {
            @Override
            public boolean onFeedItemLongClicked(FeedBean feed) {
                // Delete is offered only on the signed-in user's own list; returning false leaves
                // the long press unconsumed.
                if(feed!=null && userId == ContextManager.getInstance().getCurrentUser().getId()){
                    deleteFeed(feed);
                    return true;
                }
                return false;
            }
        });

        // Marks the list loading only when nothing is shown yet; reloadFeeds clears the flag when
        // its response arrives.
        if(adapter.getRowCount()==0){
            listView.setLoading(true);
        }

    }

    @Override
    public void onModelChanged() {
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on resume without fetching anything.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNotification(String key, Object value) {
        // Only comment updates are handled; the redraw is posted through MainThreadUtil so the
        // adapter is touched on the UI thread whichever thread delivers the notification.
        if(key.equals("NOTIFICATION_COMMENT_UPDATE")) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Fetches the first page of 10 and replaces the adapter contents; it runs on pull-to-refresh
     * and from FeedsActivity.init.
     */
    void reloadFeeds() {
        FeedManager.getInstance().refreshFeeds(getContext(), userId, 10, false, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final FeedsResponseBean response) {
                // Loading ends on both success and failure.
                listView.setLoading(false);

                if (actionResponse.isSuccess() && response!=null && response.isSuccess()) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setFeeds(response.getFeeds());
                            adapter.notifyDataSetChanged();

                            try {
                                View noResult = findViewById(R.id.noResult);
                                noResult.setVisibility(adapter.getRowCount()==0?View.VISIBLE:View.GONE);
                            }catch (Exception e){}

                            boolean hasMore = false;
                            if (response != null && response.isSuccess() && ( (response.getFeeds()!=null && response.getFeeds().size() == 10) || (response.isLast()!=null && !response.isLast()) )) {
                                hasMore = true;
                            }
                            // Applies the same rule as load-more, so a short first page with no
                            // isLast=false stops further load-more requests.
                            loadMoreHelper.setHasMore(hasMore);
                        }
                    });
                } else {
                    ViewUtil.showNetworkError(getContext(), response);
                }
            }
        });
    }

}
