/*
 * Shows the recommended ("elite") feed list under a horizontal strip of at most four feed tags.
 * Network callbacks never put response data straight into the adapters. They only check for
 * success and then rebuild the adapters from FeedManager's caches through updateFeedsFromCache and
 * updateTagsFromCache. Pull-to-refresh starts the tag query and the feed refresh as two
 * independent requests, and only the feed refresh controls the loading view and the load-more
 * state. Delete and tag-update notifications keep the lists in step with changes made elsewhere.
 */
package com.valnovio.talrizo.module.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.response.FeedTagsResponseBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedRecommendFragment extends BaseFragmentPh
    implements NotificationCenter.NotificationListener {
  @BindObj FeedListAdapter viewAdapter;

  @BindView(R.id.listView)
  RecyclerView listView;

  @BindObj TagAdapter tagAdapter;

  @Override
  protected void reloadUi(ModelNotifier model) {
    // A model reload rebuilds both adapters from cache; neither call makes a network request.
    updateFeedsFromCache();
    updateTagsFromCache();
  }

  private void updateFeedsFromCache() {
    // The update is posted to the UI thread so network callbacks can call this method from any
    // thread.
    MainThreadUtil.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            viewAdapter.setFeeds(FeedManager.getInstance().getEliteFeedsInCache());
            viewAdapter.notifyDataSetChanged();
          }
        });
  }
  private void updateTagsFromCache() {
    MainThreadUtil.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                tagAdapter.setTags(FeedManager.getInstance().getFeedTagsInCache());
                tagAdapter.notifyDataSetChanged();
              }
            });
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    reloadUiIfReady();
  }

  /**
   * Read once when the class loads, so every later page request uses the same size.
   */
  private static final int pageSize = SystemConfigManager.getInstance().getPageSize();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.feed_recommend, container, false);
  }

  @Override
  protected void init(Bundle savedInstanceState) {
    EventLogger.logEvent("show_feed_recommend");

    viewAdapter.setFrom(FeedListAdapter.FeedFrom.Recommend);
    viewAdapter.setShowRecommendUser(true);

    // Both notification types are handled in onNotification; other types are ignored there.
    NotificationCenter.getInstance().addListener(this, "NOTIFICATION_FEED_DELETE");
    NotificationCenter.getInstance().addListener(this, "NOTIFICATION_FEED_TAG_UPDATE");

    ((RecyclerView)findViewById(R.id.tagRecyclerView)).setHorizontalAdapter(tagAdapter);

    final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
      @Override
      public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
        // The last feed id in the adapter is the paging cursor, as in the user feed list.
        FeedManager.getInstance().loadMoreEliteFeed(getContext(), viewAdapter.getLastFeedId(), pageSize, new ActionTask.ResultCallback<FeedsResponseBean>() {
          @Override
          public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean resp) {
            boolean success = ResponseBean.isSuccess(resp);
            // success is checked first, so resp's getters are only called after
            // ResponseBean.isSuccess accepted the response.
            boolean hasMore = success && ResponseBean.hasMore(resp.isLast(), resp.getFeeds(), pageSize);

            if (success) {
              // The new page is not appended here; the adapter is rebuilt from the cached elite
              // list, which assumes FeedManager has stored the page.
              updateFeedsFromCache();
            }

            callback.setLoadMoreFinished(success, hasMore);
          }
        });
      }
    });

    listView.setPullToRefreshEnable(true);
    listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The tag query is independent of the feed refresh below: neither waits for the other, and
        // its result never touches the loading view.
        FeedManager.getInstance().queryFeedTags(getContext(), new ActionTask.ResultCallback<FeedTagsResponseBean>() {
          @Override
          public void actionFinished(ActionRequest request, ActionResponse response, FeedTagsResponseBean resp) {
            if (ResponseBean.isSuccess(resp)) {
              updateTagsFromCache();
            }
          }
        });

        FeedManager.getInstance()
            .refreshEliteFeed(
                getContext(),
                pageSize,
                new ActionTask.ResultCallback<FeedsResponseBean>() {
                  @Override
                  public void actionFinished(
                      ActionRequest request, ActionResponse response, FeedsResponseBean resp) {

                    // The loading view is swapped for the list on both success and failure, so a
                    // failed refresh does not leave the spinner on screen.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        listView.setVisibility(View.VISIBLE);
                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                      }
                    });
                    listView.setLoading(false);

                    boolean success = ResponseBean.isSuccess(resp);
                    boolean hasMore = success && ResponseBean.hasMore(resp.isLast(), resp.getFeeds(), pageSize);

                    if (success) {
                      updateFeedsFromCache();
                    }

                    // The controller is a final local captured here, so only this refresh callback
                    // and the load-more listener can update it.
                    loadMoreController.setHasMore(hasMore);
                  }
                });
      }
    });


    // Any exception from setAdapter is swallowed, and setup goes on.
    try {
      listView.setAdapter(viewAdapter);
    } catch (Exception e) {
      // ignore
    }

    reloadUiIfReady();


    // This block runs when both the tag strip and the feed list are empty.
    if (tagAdapter.getItemCount() == 0 && viewAdapter.getRowCount() == 0) {
      listView.setVisibility(View.GONE);
      findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
      listView.refreshNow();
    }

    // This block also covers the case where only one of the two is empty; when both are empty,
    // both blocks run.
    if (tagAdapter.getItemCount() == 0 || viewAdapter.getRowCount() == 0) {
      listView.setVisibility(View.GONE);
      findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
      listView.refreshNow();
    }


    viewAdapter.setOnItemClickedListener(
        new OnItemClickListener() {
          @Override
          public void onItemClicked(int position, Object item, View view) {

            if (item instanceof FeedListAdapter.FeedItem) {
              FeedListAdapter.FeedItem bean = (FeedListAdapter.FeedItem) item;
              // One item can carry both a feed and an advertisement: the feed opens its detail,
              // and the ad click is reported separately.
              if (bean.feed != null) {
                FlowUtil.startFeedDetail(getContext(), bean.feed.getId());
              }
              if (bean.advertisement != null) {
                AdvertisementManager.getInstance().uploadClick(bean.advertisement);
              }
              EventLogger.logEvent("click_feed_recommend_feed_item");
            }
          }
        });
  }

  @BindClick(R.id.moreTagClickable)
  public void onMoreTagClicked(View view) {
    // AppUtil.getIContext turns the clicked view's context into the type FlowUtil expects.
    FlowUtil.startFeedTagList(AppUtil.getIContext(view.getContext()));
    EventLogger.logEvent("click_feed_recommend_tag_more");
  }

  @Override
  public void onNotification(String notificationType, Object notificationObj) {
    if ("NOTIFICATION_FEED_DELETE".equals(notificationType)) {
      // The delete payload must be a Long feed id; any other payload is ignored.
      if (notificationObj instanceof Long) {
        MainThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            viewAdapter.removeFeed(((Long) notificationObj).longValue());
            viewAdapter.notifyDataSetChanged();
          }
        });
      }
    }
    else if ("NOTIFICATION_FEED_TAG_UPDATE".equals(notificationType)) {
      MainThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Exceptions from refreshing the tag strip are swallowed, so a failed tag reload cannot
          // break notification delivery.
          try {
            updateTagsFromCache();
          } catch (Exception e) {
            // ignore
          }
        }
      });
    }
  }

  /**
   * Caches the image, title and two edge borders of one tag cell, so binding does not look them up
   * again.
   */
  static class TagViewHolder extends BaseViewHolder {
    LazyLoadingImageView image;
    TextView title;
    View leftBorder, rightBorder;
    public TagViewHolder(View itemView) {
      super(itemView);
      image  =(LazyLoadingImageView) itemView.findViewById(R.id.itemImage);
      title = (TextView) itemView.findViewById(R.id.itemTitle);
      leftBorder = itemView.findViewById(R.id.borderLeft);
      rightBorder = itemView.findViewById(R.id.borderRight);
    }
  }

  public static class TagAdapter extends ItemAdapter<TagViewHolder> {
    List<FeedTagBean> tags = new ArrayList<>();

    @Override
    public int getRowCount() {
      // The strip is capped at four tags; with 6 cached tags only the first 4 are shown.
      return Math.min(tags.size(), 4);
    }

    @Override
    public Object getItem(int position) {
      return tags.get(position);
    }

    public void setTags(List<FeedTagBean> tags) {
      // The adapter keeps its own list and copies the given entries into it; a null argument
      // leaves the strip empty.
      this.tags.clear();
      if (tags != null)
        this.tags.addAll(tags);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
      final FeedTagBean bean = this.tags.get(position);
      holder.image.setImageIdMedium(bean.getBannerImage());
      String tag = bean.getTag();
      // Only one trailing '#' is removed: "travel#" becomes "travel", and a tag without one stays
      // as it is.
      if (tag.endsWith("#")) {
        tag = tag.substring(0, tag.length() - 1);
      }
      holder.title.setText(tag);
      // Only the first cell shows a left border and only the last shows a right one; with 4 tags,
      // these are positions 0 and 3.
      holder.leftBorder.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
      holder.rightBorder.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);

      // Clicks are on the image only; they open the tag's detail by its id, with null as the third
      // argument.
      holder.image.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          FlowUtil.startFeedTagDetailActivity(v.getContext(), bean.getId(), null);
          EventLogger.logEvent("click_feed_recommend_tag_item");
        }
      });
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // Each cell is inflated without being attached, and the RecyclerView adds it to the parent
      // itself.
      return new TagViewHolder(inflater.inflate(R.layout.feed_recommend_header_tag_item, parent, false));
    }
  }

}
