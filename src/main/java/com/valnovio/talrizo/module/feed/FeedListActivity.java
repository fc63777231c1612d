/*
 * Shows one user's feed list, defaulting to the signed-in user, as a paged list with
 * pull-to-refresh and load-more. It first fills the adapter from FeedManager's cache, then pages
 * of 10 arrive through FeedManager callbacks. Each callback posts its adapter changes to the UI
 * thread. The loadMoreController set in onCreate is shared with loadFeeds, so a full refresh can
 * reset the load-more state. Clicking a feed offers deletion only when the list is the signed-in
 * user's own.
 */
package com.valnovio.talrizo.module.feed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class FeedListActivity extends BaseActivityPh
    implements NotificationCenter.NotificationListener {

  private FeedAdapter adapter = new FeedAdapter();

  private long userId;

  @BindView(R.id.listView)
  RecyclerView listView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no user id extra in the intent, the id falls back to the signed-in user's own id, so
    // the screen shows "my" feeds.
    this.userId = getIntent().getLongExtra("KEY_L_USER_ID", ContextManager.getInstance().getCurrentUser().getId());

    setContentView(R.layout.moment_list);

    listView.addAboveHeaderView(
        getLayoutInflater()
            .inflate(
                R.layout.common_listview_header_placeholder, listView.getAboveHeader(), false));

    // The cached list is shown at once, so the screen is not blank while the network refresh runs.
    this.adapter.setFeeds(FeedManager.getInstance().getUserFeeds(userId, false));
    adapter.notifyDataSetChanged();

    // Load-more pages are 10 feeds each, and the id of the last feed in the adapter is the cursor
    // for the next page.
    loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, 10, new LoadMoreUtil.LoadMoreListener() {
      @Override
      public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
        FeedManager.getInstance().loadMoreFeeds(getApplicationContext(), userId, adapter.getLastFeedId(), 10, false, new ActionTask.ResultCallback<FeedsResponseBean>() {
          @Override
          public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean resp) {
            // Rows are added only when both the transport and the response body report success; a
            // null body counts as failure.
            if (response.isSuccess() && resp != null && resp.isSuccess()) {
              MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  adapter.addFeeds(resp.getFeeds());
                  adapter.notifyDataSetChanged();
                }
              });
            } else {
              ViewUtil.showNetworkError(getContext(), resp);
            }
            // There is more to load when the page is full or the server says it is not the last
            // page. For example, 10 feeds with isLast null gives true, while 7 feeds with isLast
            // null gives false.
            boolean hasMore = resp != null && resp.isSuccess() && ((resp.getFeeds() != null && resp.getFeeds().size() == 10) || (resp.isLast() != null && !resp.isLast()));
            callback.setLoadMoreFinished(response.isSuccess() && resp != null && resp.isSuccess(), hasMore);
          }
        });
      }
    });


    listView.setAdapter(adapter);

    // The title and empty text are picked from two fixed strings, depending on whether the list is
    // the signed-in user's own.
    boolean isMine = userId == ContextManager.getInstance().getCurrentUser().getId();
    setNoResultText(isMine ? "懒呀，一条动态都没有" : "比我还懒呀，一条动态都没有");
    ((TextView)findViewById(R.id.title)).setText(isMine ? "我的动态" : "Ta的动态");

    listView.setPullToRefreshEnable(true);
    listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadFeeds();
      }
    });

    adapter.setOnItemClickedListener(
        new OnItemClickListener() {
          @Override
          public void onItemClicked(int position, Object item, View view) {

            if (item instanceof FeedAdapter.FeedItem) {
              FeedAdapter.FeedItem bean = (FeedAdapter.FeedItem) item;
              // Deletion is offered only for plain feeds, not advertisement rows, and only when
              // the list belongs to the signed-in user.
              if (bean.feed != null && bean.advertisement == null && userId == ContextManager.getInstance().getCurrentUser().getId()) {
                deleteFeed(bean.feed);
              }
            }
          }
        });

    // With an empty cache the list just shows its loading state; otherwise refreshNow starts the
    // pull-to-refresh path, which calls loadFeeds.
    if (this.adapter.getRowCount() == 0) {
      listView.setLoading(true);
    } else {
      listView.refreshNow();
    }

  }

  private void deleteFeed(final FeedBean feed) {
    // The menu has a single entry, so index 0 is the only choice that deletes.
    ViewUtil.showContextMenu(getContext(), new String[]{"删除"}, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
          deleteFeedImpl(feed);
        }
      }
    });
  }
    private void deleteFeedImpl(final FeedBean feed) {
      // The loading indicator is dismissed before the result is checked, so it clears on both
      // success and failure.
      showDefaultLoading();
      FeedManager.getInstance().deleteFeed(getContext(), feed, new ActionTask.ResultCallback<ResponseBean>() {
        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
          dismissLoading();
          if (response.isSuccess() && resp != null && resp.isSuccess()) {
            MainThreadUtil.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                adapter.removeFeed(feed);
                adapter.notifyDataSetChanged();
                // After a removal, the empty-state view appears if this was the last row.
                findViewById(R.id.noResult).setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
              }
            });
          } else {
            ViewUtil.showNetworkError(getActivity(), resp);
          }
        }
      });
    }

  /**
   * Assigned in onCreate before any refresh can run; loadFeeds reads it to update whether more
   * pages exist.
   */
  private LoadMoreUtil.LoadMoreController loadMoreController;
  private void loadFeeds() {
    FeedManager.getInstance()
        .refreshFeeds(
            this,
            this.userId,
            10,
            false,
            new ActionTask.ResultCallback<FeedsResponseBean>() {
              @Override
              public void actionFinished(
                  ActionRequest request, ActionResponse response, final FeedsResponseBean resp) {
                // listView is copied and null-checked because onDestroy clears the field, and a
                // response may arrive after that.
                final RecyclerView view = listView;
                if (view != null) view.setLoading(false);
                if (response.isSuccess() && resp != null && resp.isSuccess()) {
                  MainThreadUtil.runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          // A refresh replaces the whole list instead of appending to it.
                          adapter.setFeeds(resp.getFeeds());
                          adapter.notifyDataSetChanged();
                          findViewById(R.id.noResult)
                              .setVisibility((adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE));

                          // This uses the same hasMore rule as load-more, so a full first page (10
                          // feeds) turns paging back on.
                          boolean hasMore = resp != null && resp.isSuccess() && ((resp.getFeeds() != null && resp.getFeeds().size() == 10) || (resp.isLast() != null && !resp.isLast()));
                          loadMoreController.setHasMore(hasMore);
                        }
                      });
                } else {
                  ViewUtil.showNetworkError(getContext(), resp);
                }
              }
            });
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Clearing the view reference here is what the null check in loadFeeds relies on.
    this.listView = null;
  }

  @Override
  protected void init(Bundle savedInstanceState) {}

  @Override
  protected void reloadUi(ModelNotifier notifier) {}

  @Override
  public void onNotification(String notificationType, Object notificationObj) {
    // A comment update only needs the existing rows bound again; no data is refetched.
    if (notificationType.equals("NOTIFICATION_COMMENT_UPDATE")) {
      MainThreadUtil.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              adapter.notifyDataSetChanged();
            }
          });
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // When the screen returns from the background, rows are bound again and any loading dialog
    // left open is closed.
    adapter.notifyDataSetChanged();
    dismissLoading();
  }
}
