/*
 * Shows the nearby feed list with ads mixed in. Pull-to-refresh takes the cached location or asks
 * LocationManager once, tops up ads, then loads page 0 of nearby feeds and replaces the list.
 * Paging goes through NearbyLoadMoreCallback, LoadMoreFeedsCallback and
 * LoadMoreFeedsResultCallback. Those classes read and write this fragment's package-private
 * fields: location, feeds, pageIndex, loadMoreType and viewAdapter. Network results arrive on
 * callback threads, and list and view changes are posted to the main thread. reloadUi copies feeds
 * and pageIndex into the adapter.
 */
package com.valnovio.talrizo.module.feed;

import android.content.Intent;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreHelper;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.location.LocationManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.feed_nearby)
public class FeedNearbyFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {
  /**
   * Read once, when the class is initialised. The same size is used for refresh, load-more and the
   * has-more checks.
   */
  static final int pageSize = SystemConfigManager.getInstance().getPageSize();

  @BindView(R.id.listView)
  RecyclerView listView;

  @BindObj
  FeedListAdapter viewAdapter;

  /**
   * Null until a refresh finds a location. While it is null, load-more finishes at once with
   * nothing more to load.
   */
  LocationManager.LocationExt location;
  /**
   * Kept in a field because LocationManager gets only a weak reference. Without this strong
   * reference the listener could be collected before the location arrives.
   */
  LocationManager.LocationCallback locationListener;

  List<FeedBean> feeds = new ArrayList<>();
  int pageIndex;
  /**
   * Taken from the last successful response and sent with the next load-more request. A refresh
   * request sends null.
   */
  Integer loadMoreType;

  private void updateGpsSettingVisibility() {
    View v = findViewById(R.id.openGpsSetting);
    LocationManager.LocationExt loc = LocationManager.getInstance().getCurrentLocation();
    boolean gpsAvailable = DeviceNetworkUtils.isGpsOpened(getContext());
    // The prompt shows only when there is no current location and GPS is off. For example, a
    // cached location with GPS off keeps it hidden.
    boolean show = loc == null && !gpsAvailable;
    v.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void setNoResultText(boolean visible, String t) {
    // Any exception is swallowed, so a missing text view or a detached fragment leaves the
    // no-result view unchanged.
    try {
      View view = findViewById(R.id.noResult);
      if (view != null) {
        TextView textView = (TextView) view.findViewById(R.id.noResultText);
        textView.setText(t);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
    } catch(Exception e){
      // Nothing
    }
  }

  // Tops up the feed ads when fewer than 5 are still available
  final void queryAdv(final boolean clearAdv, final Callback2<Void> callback) {
    // Example: with 3 usable ads a query for 5 is sent. With 5 or more no request is made and the
    // callback runs at once, so the feed request still follows.
    if (AdvertisementManager.getAvailableAdvCount(viewAdapter.getAdvs()) < 5) {
      AdvertisementManager.getInstance().queryFeedListAdv(getContext(), 5, 2, new AdvQueryCallback(this, clearAdv, callback));
    } else {
      if (callback != null) callback.callback(null);
    }
  }

  @Override
  protected void init(final Bundle savedInstanceState) {
    View openGpsSetting = getLayoutInflater().inflate(R.layout.feed_open_location_setting_item, listView.getAboveHeader(), false);
    listView.addAboveHeaderView(openGpsSetting);

    View noResult = findViewById(R.id.noResult);
    View borderTop = noResult.findViewById(R.id.borderTop);
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) borderTop.getLayoutParams();
    layoutParams.weight=0.4f;
    borderTop.setLayoutParams(layoutParams);

    EventLogger.logEvent("show_feed_nearby");
    viewAdapter.setShowRecommendUser(true);
    viewAdapter.setFrom(FeedListAdapter.FeedFrom.Follow);
    NotificationCenter.getInstance().addListener(this, "NOTIFICATION_FEED_DELETE");

    // The controller returned here is used after a refresh to reset whether more pages can be
    // loaded.
    final LoadMoreHelper.Controller loader = LoadMoreHelper.setup(listView, pageSize, new NearbyLoadMoreCallback(this));

    listView.setPullToRefreshEnable(true);
    listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Wrapped in a runnable so it can run at once with a cached location, or later from the
        // location callback.
        final Runnable processRequest = new Runnable() {
          @Override
          public void run() {
            // A refresh clears the existing ads, and the feed request waits until the ad step has
            // reported back.
            queryAdv(true, new Callback2<Void>() {
              @Override
              public void callback(Void value) {
                String adcode;
                // A non-blank area code from the location wins. A null, empty or whitespace-only
                // one falls back to the current user's area code.
                if (location.getAdCode() != null && location.getAdCode().trim().length() > 0) {
                  adcode = location.getAdCode();
                } else {
                  adcode = ContextManager.getInstance().getCurrentUser().getAdcode();
                }
                FeedManager.getInstance().loadNearbyFeeds(getContext(), 0, pageSize, (float) location.getLocation().getLatitude(), (float) location.getLocation().getLongitude(), adcode, null, new ActionTask.ResultCallback<FeedsResponseBean>() {
                  @Override
                  public void actionFinished(ActionRequest action, ActionResponse actionInfo, FeedsResponseBean responseBean) {
                    MainThreadUtil.post(new Runnable() {
                      @Override
                      public void run() {
                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                        listView.setLoading(false);
                      }
                    });

                    final boolean success = ResponseBean.isSuccess(responseBean);
                    // hasMore can only be true for a successful response, so a failed refresh
                    // turns off further paging.
                    final boolean hasMore = success && ResponseBean.hasMore(responseBean.isLast(), responseBean.getFeeds(), pageSize);
                    final FeedsResponseBean bean = responseBean;
                    if (success) {
                      // Stored on the callback thread before the list update is posted, so a later
                      // load-more sends the new type.
                      loadMoreType = responseBean.getLoadMoreType();
                      MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                          // The whole list is replaced and the page index goes back to 0, so the
                          // next load-more requests page 1.
                          feeds.clear();
                          feeds.addAll(bean.getFeeds());
                          pageIndex = 0;
                          requestReloadUi();
                          setNoResultText(viewAdapter.getRowCount() == 0, "你附近没有动态，告诉你身边的伙伴一起来\"即刻运动\"锻炼打卡吧！");
                        }
                      });
                    } else {
                      MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                          ViewUtil.showNetworkError(getContext(), bean);
                        }
                      });
                    }
                    // Posted after the list update, so paging is re-enabled or disabled only once
                    // the refreshed list has been queued.
                    MainThreadUtil.post(new Runnable() {
                      @Override
                      public void run() {
                        loader.setHasMore(hasMore);
                      }
                    });
                  }
                });
              }
            });
          }
        };

        location = LocationManager.getInstance().getCurrentLocation();
        if (location == null) {
          locationListener = new LocationManager.LocationCallback() {
            @Override
            public void onLocationReceived(LocationManager.LocationExt loc) {
              location = loc;
              // With no location, no feed request is made. The spinner stops, and the failure text
              // shows only when the list is empty.
              if (loc != null) {
                processRequest.run();
              } else {
                MainThreadUtil.post(new Runnable() {
                  @Override
                  public void run() {
                    findViewById(R.id.loadingView).setVisibility(View.GONE);
                  }
                });
                listView.setLoading(false);
                setNoResultText(viewAdapter.getRowCount() == 0, "手机定位失败，打开手机定位才能看到附近的动态噢！");
              }
            }
          };
          LocationManager.getInstance().requestLocationOnce(new WeakReference<LocationManager.LocationCallback>(locationListener));
        } else {
          processRequest.run();
        }
      }
    });
    listView.setAdapter(viewAdapter);
    requestReloadUi();
    // The first automatic refresh happens only when the adapter has no rows. A list that already
    // has rows is shown without reloading.
    if (viewAdapter.getRowCount() == 0) {
      findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
      listView.refreshNow();
    }

    findViewById(R.id.openGpsSetting).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FeedNearbyFragment.this.getIContext();
        // After the permission check, the prompt visibility is updated. If GPS is still off, the
        // system location settings screen is opened.
        PermissionUtil.checkPermissionLocation(FeedNearbyFragment.this, new Runnable() {
          @Override
          public void run() {
            updateGpsSettingVisibility();
            if (!DeviceNetworkUtils.isGpsOpened(getContext())) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                FeedNearbyFragment.this.startActivity(intent);
            }
          }
        }, null);
      }
    });

    viewAdapter.setOnItemClickedListener(new OnItemClickListener() {
      @Override
      public void onItemClicked(int index, Object tag, View v) {
        if (tag instanceof FeedListAdapter.FeedItem) {
          final FeedListAdapter.FeedItem ev = (FeedListAdapter.FeedItem)tag;
          // An ad's click is reported whenever the item carries an ad, even when the click then
          // opens a feed instead.
          if (ev.advertisement != null) {
            AdvertisementManager.getInstance().uploadClick(ev.advertisement);
          }
          Advertisement adv = ev.advertisement;
          // Only an ad with a non-blank landing URL goes to the ad handler. Otherwise an item with
          // a feed opens that feed's detail page.
          if (adv != null  && adv.getLandingUrl()!= null && adv.getLandingUrl().trim().length() > 0) {
            AdvClickHandler.handleAdvClicked(((BaseActivity) getActivity()), ev.advertisement, null);
          } else if (ev.feed!=null){
            FlowUtil.startFeedDetail(getContext(), ev.feed.getId());
          }
        }
      }
    });
  }

  @Override
  public void onNotification(String id, Object object) {
    // Only a Long payload under this id removes a feed. The adapter change is posted to the main
    // thread because the notification can arrive on any thread.
    if ("NOTIFICATION_FEED_DELETE".equals(id) && object instanceof Long) {
      final Long l = (Long) object;
      MainThreadUtil.post(new Runnable() {
        @Override
        public void run() {
          viewAdapter.removeFeed(l);
          viewAdapter.notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Rechecked on every start, so the GPS prompt reflects changes made in the system settings
    // screen.
    updateGpsSettingVisibility();
  }

  @Override
  public void onResume() {
    super.onResume();
    viewAdapter.notifyDataSetChanged();
  }

  @Override
  protected void reloadUi(ModelNotifier event) {
    viewAdapter.setFeeds(feeds, pageIndex);
    viewAdapter.notifyDataSetChanged();
  }
}
