/*
 * Builds a recommendation page from six independent sections: a looping banner that mixes
 * recommends with advertisements, a horizontal tag strip, up to three activity tiles, a daily
 * video item, a row of recommended users, and up to three info items. init fills each section's
 * field from manager caches, draws the page, then starts the network queries. Each query callback
 * switches to the UI thread, replaces its field and redraws only its own section through the
 * matching update method. Some queries chain: a recommend reply triggers the ad query, a
 * recommended-user reply triggers lookups of missing users and states, and an info-feed reply
 * triggers lookups of missing info details. Failed replies leave fields and views as they were.
 */
package com.valnovio.talrizo.module.recommend;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoFeedBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.AdvertisementsResponseBean;
import com.talrizo.core.bean.response.FeedTagsResponseBean;
import com.talrizo.core.bean.response.InfoFeedsResponseBean;
import com.talrizo.core.bean.response.InfoResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.RecommendUserBean;
import com.talrizo.core.bean.response.RecommendUserResponseBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.viewpager.LoopViewPager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Also registered as a notification listener, and it reacts to a single notification name.
 */
@BindLayout(R.layout.fragment_recommend_info)
public class InfoRecommendFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

  @BindView(R.id.bannerViewPager)
  LoopViewPager bannerViewPager;
  @BindView(R.id.bannerPageIndicator)
  PageIndicator bannerPageIndicator;
  /**
   * Set on bannerViewPager in init. It holds the merged list of recommends and advertisements that
   * updateBannersUi feeds it.
   */
  @BindObj BannerAdapter bannerAdapter;

  @BindView(R.id.tagsRecyclerView)
  RecyclerView tagsRecyclerView;
  /**
   * Shows at most four tags, as capped in getRowCount.
   */
  @BindObj TagAdapter tagAdapter;

  /**
   * The root is hidden whenever there are no activities to show. The items container keeps its
   * child tiles between redraws so they can be reused.
   */
  @BindView(R.id.activitiesRootContainer) View activitiesRootContainer;
  @BindView(R.id.activityItemsContainer) ViewGroup activityItemsContainer;

  /**
   * updateRecommendUsersUi never inflates views here, so the existing children are the only slots
   * and users beyond the child count are not shown.
   */
  @BindView(R.id.recommendUserContainer) ViewGroup recommendUserContainer;

  @BindView(R.id.infoItemContainer) ViewGroup infoItemContainer;

  /**
   * Wrapper around the recommended-user section, hidden when the user list is empty.
   */
  @BindView(R.id.itemUsers) ViewGroup itemUsers;

  @BindView(R.id.videoItem) View videoItem;

  /**
   * Banner source list. It comes from the cache in init and is replaced on each successful
   * recommend query.
   */
  List<RecommendBean> recommends;

  List<Advertisement> advertisements;
  /**
   * Ad placement values copied from the ad response and passed on to
   * AdvertisementManager.insertAdvList when the banner list is rebuilt.
   */
  int advStartIndex;
  int advInterval;

  List<FeedTagBean> feedTags;

  /**
   * Not loaded from any cache in init, so it is still null when doQueryActivitiesIfNeed runs and
   * the activity query is always sent on init.
   */
  List<RecommendBean> activities;

  InfoBean videoInfo;

  /**
   * Filled only from UserManager.getRecommendUsersCopy(true), both in init and after a successful
   * load.
   */
  List<RecommendUserBean> recommendUsers;

  List<InfoFeedBean> infoFeeds;

  @Override
  protected void init(Bundle savedInstanceState) {
    // The adapter must be attached before reloadUiNow, because updateBannersUi reads the pager's
    // current item.
    bannerViewPager.setAdapter(bannerAdapter);
    bannerViewPager.setLoopOnPageChangeListener(new LoopViewPager.SimpleOnLoopPageChangeListener() {
      @Override
      public void onPageSelected(int pos, int realPos) {
        bannerPageIndicator.setCurrentItem(pos);
      }
    });
    // Cached data is loaded before reloadUiNow so the page shows at once. The queries that follow
    // then refresh it.
    recommends = InfoManager.getInstance().getCachedRecommends();
    tagsRecyclerView.setHorizontalAdapter(tagAdapter);
    feedTags = FeedManager.getInstance().getFeedTagsInCache();
    videoInfo = InfoManager.getInstance().getTodayVideo();
    recommendUsers = UserManager.getInstance().getRecommendUsersCopy(true);
    infoFeeds = InfoManager.getInstance().getCachedInfoFeeds();

    reloadUiNow();
    // These two run without a condition because they only fetch details, users and states or info
    // bodies, for ids the cached lists already hold. With an empty cache they send nothing.
    doQueryRecommendUserInfos();
    doQueryInfosIfNeed();

    // Each IfNeed check sends its query when isStarted() is false or the section's data is
    // missing. A query is skipped only when the fragment is started and already holds data.
    doQueryRecommendsIfNeed();
    doQueryFeedTagsIfNeed();
    doQueryActivitiesIfNeed();
    // The video check looks only for null, because there is a single item rather than a list.
    doQueryInfoVideoIfNeed();
    doQueryRecommendUsersIfNeed();
    doQueryInfoRecommendsIfNeed();
  }

  // override {

  @Override
  public void onStart() {
    super.onStart();

    updateMessageUi();
  }

  @Override
  public void onNotification(String name, Object obj) {
    // Every other notification name is ignored. The redraw is posted to the UI thread because it
    // touches views.
    if ("NOTIFICATION_CF_MESSAGE_UPDATE".equals(name)) {
      MainThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          updateMessageUi();
        }
      });
    }
  }

  @Override
  protected void reloadUi(ModelNotifier model) {
    // Redraws every section from the current fields and sends no query. The ModelNotifier argument
    // is not read.
    updateBannersUi();
    updateTagsUi();
    updateActivitiesUi();
    updateInfoVideoUi();
    updateRecommendUsersUi();
    updateInfosUi();
  }
  // override }

  private void updateMessageUi() {

  }


  @BindClick(R.id.infoVideosMoreView)
  public void onMoreVideosClicked(View v) {
    EventLogger.logEvent("click_info_daily_video_show_all");
    // The parent fragment is asked first and wins. The activity is asked only if the parent does
    // not implement MoreVideosListener. If neither does, the click is only logged.
    Fragment parent = getParentFragment();
    if (parent instanceof MoreVideosListener) {
      ((MoreVideosListener)parent).onMoreVideosClicked(v);
      return;
    }
    FragmentActivity activity = getActivity();
    if (activity instanceof MoreVideosListener) {
      ((MoreVideosListener)activity).onMoreVideosClicked(v);
    }
  }

  @BindClick(R.id.recommendUserMoreView)
  public void onMoreRecommendView(View v) {
    FlowUtil.startRecommendUser(asHost());
  }

  @BindClick(R.id.tagsMoreView)
  public void onMoreTagsClicked(View v) {
    FlowUtil.startFeedTagList(this);
  }

  @BindClick(R.id.infosMoreView)
  public void onMoreInfosClicked(View v) {
    EventLogger.logEvent("click_info_elite_show_all");
    FlowUtil.startInfosSubTabs(this);
  }

  @BindClick(R.id.activitiesMoreView)
  public void onMoreActivitiesClicke(View v) {
    FlowUtil.startActivities(this);
  }



  private void doQueryRecommendsIfNeed() {
    // On init the query is always sent. Later calls skip it only when banner recommends are
    // already present.
    if (!isStarted() || recommends == null || recommends.size()==0) {
      doQueryRecommends();
    }
  }

  private void doQueryRecommends() {
    // The reply callback may run off the main thread, so the field update and redraw are posted to
    // the UI thread. On failure nothing changes.
    InfoManager.getInstance().queryRecommends(getContext(), new ActionTask.ResultCallback<RecommendsResponseBean>() {
      @Override
      public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final RecommendsResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
          MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              recommends = resp.getRecommends();
              updateBannersUi();
              // The ad query is issued only from here, so ads are fetched only after a successful
              // recommend reply.
              doQueryAdvsIfNeed();
            }
          });
        }
      }
    });
  }

  private void updateBannersUi() {
    // The setters only store references. notifyDataSetChanged rebuilds the adapter's items, so the
    // page count read for the indicator on the next lines already reflects the merged list.
    bannerAdapter.setRecommends(recommends);
    bannerAdapter.setAdvs(advertisements, advStartIndex, advInterval);
    bannerAdapter.notifyDataSetChanged();
    bannerPageIndicator.setPageSize(bannerAdapter.getRealCount());
    // Keeps the indicator on the pager's current page after the page count may have changed.
    bannerPageIndicator.setCurrentItem(bannerViewPager.getCurrentItemFixed());
  }

  private void doQueryAdvsIfNeed() {
    AdvertisementManager.getInstance().queryInfoRecommendBanner(getContext(), new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
      @Override
      public void actionFinished(ActionRequest action, ActionResponse response, final AdvertisementsResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
          // Ad preparation is reported from the callback thread, before the UI update is posted.
          AdvertisementManager.getInstance().uploadPrepare(resp.getAdvers());
          MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              advertisements = resp.getAdvers();
              advStartIndex = resp.getStartIndex();
              advInterval = resp.getInterval();
              // The ad fields are overwritten even for an empty list, but the banner is redrawn
              // only when at least one ad arrived. An empty reply therefore takes effect at the
              // next banner redraw.
              if (advertisements.size()>0) {
                updateBannersUi();
              }
            }
          });
        }
      }
    });
  }
  private void updateTagsUi() {
    // setTags copies into the adapter's own list, and a null argument just empties it.
    tagAdapter.setTags(feedTags);
    tagAdapter.notifyDataSetChanged();
  }
  private void doQueryFeedTagsIfNeed() {
    if (!isStarted() || feedTags == null || feedTags.size() == 0) {
      doQueryFeedTags();
    }
  }
  private void doQueryFeedTags() {
    FeedManager.getInstance().queryFeedTags(getContext(), new ActionTask.ResultCallback<FeedTagsResponseBean>() {
      @Override
      public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final FeedTagsResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
          MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              feedTags = resp.getTags();
              updateTagsUi();
            }
          });
        }
      }
    });
  }

  private void updateActivitiesUi() {
    // At most three tiles. For example, with 5 activities n is 3, and if the container already has
    // 4 children, child 3 is hidden by the second loop.
    int n = (activities != null) ? Math.min(3, activities.size()) : 0;
    for (int i=0; i<n; i++) {
      View itemView;
      // Existing children are reused. New ones are inflated with attachToRoot false, so their
      // parent is null and they are added just below. Reused children already have a parent and
      // are not added again.
      if (i<activityItemsContainer.getChildCount()) {
        itemView = activityItemsContainer.getChildAt(i);
      } else {
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_info_activities_item, activityItemsContainer, false);
      }
      if (itemView.getParent()==null) {
        activityItemsContainer.addView(itemView);
      }
      itemView.setVisibility(View.VISIBLE);
      LazyLoadingImageView iv = (LazyLoadingImageView) itemView.findViewById(R.id.activityItemImageView);

      // Captured as final for the click listener, so each tile opens the recommend it was bound to
      // at redraw time.
      final RecommendBean recommend = activities.get(i);

      iv.setImageIdLarge(recommend.getPhoto());
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The cast requires the host activity to be a BaseActivity.
          ProtocolUrlHandler.parseUrl((BaseActivity) getActivity(), recommend.getUrl());
          EventLogger.logRecommendClicked(recommend);
        }
      });
    }
    // Leftover tiles are hidden and have their memory cleared but stay in the container, so a
    // later redraw with more activities can reuse them.
    for (int i=n; i<activityItemsContainer.getChildCount(); i++) {
      View itemView = activityItemsContainer.getChildAt(i);
      itemView.setVisibility(View.GONE);
      ViewUtil.clearViewMemory(itemView);
    }

    activitiesRootContainer.setVisibility(n>0?View.VISIBLE:View.GONE);
  }
  private void doQueryActivitiesIfNeed() {
    if (!isStarted() || activities == null || activities.size() == 0) {
      doQueryActivities();
    }
  }

  private void doQueryActivities() {
    InfoManager.getInstance().queryActivities(getContext(), new ActionTask.ResultCallback<RecommendsResponseBean>() {
      @Override
      public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final RecommendsResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
          MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              activities = resp.getRecommends();
              updateActivitiesUi();
            }
          });
        }
      }
    });
  }

  private void updateInfoVideoUi() {
    if (videoInfo != null) {
      videoItem.setVisibility(View.VISIBLE);
      LazyLoadingImageView iv = (LazyLoadingImageView) videoItem.findViewById(R.id.videoItemImageView);
      TextView titleView = (TextView) videoItem.findViewById(R.id.videoItemTitle);
      iv.setImageIdLarge(videoInfo.getPhoto());
      titleView.setText(videoInfo.getTitle());

      // The listener is on the image, not the whole item. It reads the videoInfo field at click
      // time, so it opens whichever video was loaded last.
      iv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FlowUtil.startInfoDetail(asHost(), videoInfo);
        }
      });
    } else {
      videoItem.setVisibility(View.GONE);
    }
  }
  private void doQueryInfoVideoIfNeed() {
    // Unlike the list sections, a present video is enough to skip the query once the fragment is
    // started.
    if (!isStarted() || videoInfo == null) {
      doQueryInfoVideo();
    }
  }
  private void doQueryInfoVideo() {
    InfoManager.getInstance().queryTodayVideo(getContext(), new ActionTask.ResultCallback<InfoResponseBean>() {
      @Override
      public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final InfoResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
          MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              videoInfo = resp.getInfo();
              updateInfoVideoUi();
            }
          });
        }
      }
    });
  }

  private void doQueryRecommendUserInfos() {
    // Two separate sets: ids whose user is missing from the UserManager cache and ids whose state
    // is missing. HashSet drops duplicate ids. Each non-empty set gets its own query, and either
    // successful reply redraws the whole user row.
    Set<Long> userIds = new HashSet<>();
    Set<Long> userStateIds = new HashSet<>();
    if (recommendUsers != null && recommendUsers.size()>0) {
      for (RecommendUserBean ru : recommendUsers) {
        if (UserManager.getInstance().getCachedUser(ru.getUserId())==null) {
          userIds.add(ru.getUserId());
        }
        if (UserManager.getInstance().getCachedUserState(ru.getUserId())==null) {
          userStateIds.add(ru.getUserId());
        }
      }
      if (userIds.size()>0) {
        UserManager.getInstance().queryUsers(getContext(), userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
          @Override
          public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final UsersResponseBean usersResponseBean) {
            // The response body is not read. updateRecommendUsersUi reads users back through
            // getCachedUser.
            if (ResponseBean.isSuccess(usersResponseBean)) {
              MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  updateRecommendUsersUi();
                }
              });
            }
          }
        });
      }
      if (userStateIds.size()>0) {
        UserManager.getInstance().queryUserStates(getContext(), userStateIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
          @Override
          public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final UserStatsResponseBean userStatsResponseBean) {
            if (ResponseBean.isSuccess(userStatsResponseBean)) {
              MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  updateRecommendUsersUi();
                }
              });
            }
          }
        });
      }
    }
  }
  private void updateRecommendUsersUi() {
    // Works on a copy, and a null list becomes empty, so dataSet.size() is safe in both loops
    // below.
    List<RecommendUserBean> dataSet = new ArrayList<>(recommendUsers!=null?recommendUsers: Collections.<RecommendUserBean>emptyList());
    // Bounded by both the data size and the child count. For example, 20 users and 3 children fill
    // 3 slots, and the hiding loop below then runs zero times.
    for (int i=0; i<dataSet.size() && i<recommendUserContainer.getChildCount(); i++) {
      View itemView = recommendUserContainer.getChildAt(i);
      itemView.setVisibility(View.VISIBLE);

      LazyLoadingImageView avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.recommendUserAvatar);
      TextView nameView = (TextView) itemView.findViewById(R.id.recommendUserName);
      TextView descView = (TextView) itemView.findViewById(R.id.recommendUserDesc);
      TextView followButton = (TextView) itemView.findViewById(R.id.recommendFollowButton);

      final RecommendUserBean recommendUser = dataSet.get(i);
      UserBean user = UserManager.getInstance().getCachedUser(recommendUser.getUserId());
      final UserStatBean userState = UserManager.getInstance().getCachedUserState(recommendUser.getUserId());
      // A user not yet in the cache shows a null avatar and name until a later redraw after
      // queryUsers.
      avatarView.setImageIdMediumRound(user!=null && user.getAvatar()!=null ? user.getAvatar() : null);
      nameView.setText(user!=null ? user.getUsername() : null);
      descView.setText(recommendUser.getReason());
      ViewUtil.updateUserNameTextViewColor(nameView, userState, 0xFF3A3C4B);
      // userState may be null here and is passed straight to UserStatBean.isFollowed. A followed
      // user gets a disabled button reading "已关注", and any other user gets an enabled "+关注".
      followButton.setEnabled(!UserStatBean.isFollowed(userState));
      followButton.setText(!UserStatBean.isFollowed(userState) ? "+关注" : "已关注");
      avatarView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          FlowUtil.startUserProfile(AppUtil.getIContext(v.getContext()), recommendUser.getUserId());
        }
      });
      followButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          followUser(recommendUser.getUserId());
        }
      });

    }
    // Starts at dataSet.size(), so when there are more users than children this loop does nothing.
    for (int i=dataSet.size(); i<recommendUserContainer.getChildCount(); i++) {
      View itemView = recommendUserContainer.getChildAt(i);
      itemView.setVisibility(View.GONE);
      ViewUtil.clearViewMemory(itemView);
    }
    itemUsers.setVisibility(dataSet.size()>0?View.VISIBLE:View.GONE);
  }
  private void doQueryRecommendUsersIfNeed() {
    if (!isStarted() || recommendUsers == null || recommendUsers.size()==0) {
      doQueryRecommendUsers();
    }
  }
  private void doQueryRecommendUsers() {
    // Asks for 20 users. On success the list is read back through getRecommendUsersCopy(true)
    // rather than from the response, drawn, and then the missing users and states are fetched.
    UserManager.getInstance().loadRecommendUsers(getContext(), 20, new ActionTask.ResultCallback<RecommendUserResponseBean>() {
      @Override
      public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final RecommendUserResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
          MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              recommendUsers = UserManager.getInstance().getRecommendUsersCopy(true);
              updateRecommendUsersUi();
              doQueryRecommendUserInfos();
            }
          });
        }
      }
    });
  }


  private void followUser(long userId) {
    // A logged-out user is sent to login, with the top activity cast to ControllerHost, and no
    // follow request is made.
    if (!ContextManager.getInstance().isLoggedIn()) {
      FlowUtil.startLogin((ControllerHost) AppManager.getInstance().getTopActivity(), null, 0);
      return;
    }
    final UserStatBean userState = UserManager.getInstance().getCachedUserState(userId);
    // Without a cached state for the id, the click does nothing.
    if (userState != null) {
      final BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
      // On success the row is redrawn, so the button for this user reflects the new follow state
      // from the cache. On failure a network error is shown on the same activity.
      UserManager.getInstance().requestFollowUser(activity, userState, new ActionTask.ResultCallback<ResponseBean>() {
        @Override
        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean resp) {
          if (ResponseBean.isSuccess(resp)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                updateRecommendUsersUi();
              }
            });
          } else {
            ViewUtil.showNetworkError(activity, resp);
          }
        }
      });
    }
  }

  private void updateInfosUi() {
    // Same reuse scheme as updateActivitiesUi, with the same cap of three and hiding of extra
    // children.
    int n = (infoFeeds != null) ? Math.min(3, infoFeeds.size()) : 0;
    for (int i=0; i<n; i++) {
      View itemView;
      if (i<infoItemContainer.getChildCount()) {
        itemView = infoItemContainer.getChildAt(i);
      } else {
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_info_infos_item_short, infoItemContainer, false);
      }
      if (itemView.getParent()==null) {
        infoItemContainer.addView(itemView);
      }
      itemView.setVisibility(View.VISIBLE);
      final InfoFeedBean infoFeed = infoFeeds.get(i);
      // The info body comes from the InfoManager cache, not from the feed entry. While it is
      // missing, the item shows blank text and image and its click does nothing.
      final InfoBean info = InfoManager.getInstance().getCachedInfo(infoFeed.getInfoId());
      LazyLoadingImageView infoItemImageView = (LazyLoadingImageView) itemView.findViewById(R.id.infoItemImageView);
      TextView infoItemTitle = (TextView) itemView.findViewById(R.id.infoItemTitle);
      TextView itemItemSubTitle = (TextView) itemView.findViewById(R.id.itemItemSubTitle);
      infoItemImageView.setImageIdLarge(info!=null ? info.getPhoto() : null);
      infoItemTitle.setText(info!=null ? info.getTitle() : null);
      itemItemSubTitle.setText(info!=null ? info.getContent() : null);
      // Only the last visible item hides its bottom border. With n = 3, items 0 and 1 show it and
      // item 2 hides it.
      itemView.findViewById(R.id.borderBottom).setVisibility(i==n-1?View.GONE:View.VISIBLE);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (info!=null) FlowUtil.startInfoDetail(asHost(), info);
        }
      });
    }
    for (int i=n; i<infoItemContainer.getChildCount(); i++) {
      View itemView = infoItemContainer.getChildAt(i);
      itemView.setVisibility(View.GONE);
      ViewUtil.clearViewMemory(itemView);
    }
  }
  private void doQueryInfosIfNeed() {
    // Not gated by isStarted. It only collects info ids that the cache lacks, and sends nothing
    // when every id is cached.
    if (infoFeeds != null && infoFeeds.size() > 0) {
      Set<Integer> infoIdSet = new HashSet<>();
      for (InfoFeedBean ff : infoFeeds) {
        if (InfoManager.getInstance().getCachedInfo(ff.getInfoId()) == null) {
          infoIdSet.add(ff.getInfoId());
        }
      }
      if (infoIdSet.size()>0) {
        InfoManager.getInstance().queryInfos(getContext(), infoIdSet, new ActionTask.ResultCallback<InfosResponseBean>() {
          @Override
          public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final InfosResponseBean resp) {
            if (ResponseBean.isSuccess(resp)) {
              MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  updateInfosUi();
                }
              });
            }
          }
        });
      }
    }
  }
  /**
   * On init the query is always sent. Later calls skip it only when feeds are already present.
   */
  private void doQueryInfoRecommendsIfNeed() {
    if (!isStarted() || infoFeeds == null || infoFeeds.size()==0) {
      doQueryInfoRecommends();
    }
  }
  private void doQueryInfoRecommends() {
    // Asks for 20 feeds. On success the feeds are drawn first, possibly with blanks, and then the
    // missing info bodies are fetched, which triggers a second redraw.
    InfoManager.getInstance().refreshInfoFeeds(getContext(), 20, new ActionTask.ResultCallback<InfoFeedsResponseBean>() {
      @Override
      public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final InfoFeedsResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
          if (ResponseBean.isSuccess(resp)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                infoFeeds = resp.getInfoFeeds();
                updateInfosUi();
                doQueryInfosIfNeed();
              }
            });
          }
        }
      }
    });
  }

  //adapters

  public static class TagAdapter extends ItemAdapter<TagViewHolder> {

    /**
     * Owned by the adapter and never null. setTags replaces its contents instead of the reference.
     */
    List<FeedTagBean> tags = new ArrayList<>();

    @Override
    public int getRowCount() {
      // Caps the strip at four rows. For example, 7 tags give 4 rows.
      return Math.min(tags.size(), 4);
    }

    public void setTags(List<FeedTagBean> tags) {
      this.tags.clear();
      if (tags != null) this.tags.addAll(tags);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_recommend_header_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
      final FeedTagBean tag = tags.get(position);
      holder.image.setImageIdMedium(tag.getBannerImage());
      String tagStr = tag.getTag();
      // Strips a single trailing "#". For example, "travel#" is shown as "travel", and "a##"
      // becomes "a#".
      if (tagStr.endsWith("#")) {
        tagStr = tagStr.substring(0, tagStr.length()-1);
      }
      holder.title.setText(tagStr);
      // Borders are drawn only at the ends of the strip: the left one on position 0 and the right
      // one on position getItemCount()-1.
      holder.leftBorder.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
      holder.rightBorder.setVisibility(position == getItemCount()-1 ? View.VISIBLE : View.GONE);

      holder.image.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FlowUtil.startFeedTagDetailActivity(view.getContext(), tag.getId(), null);
          EventLogger.logEvent("click_feed_recommend_tag_item");
        }
      });

    }

    @Override
    public Object getItem(int position) {
      // Returns null for every position.
      return null;
    }
  }
  /**
   * Looks up its four child views once, in the constructor, so binding does no further searching.
   */
  static class TagViewHolder extends BaseViewHolder {
    LazyLoadingImageView image;
    TextView title;
    View leftBorder;
    View rightBorder;

    public TagViewHolder(View itemView) {
      super(itemView);
      this.image = (LazyLoadingImageView) itemView.findViewById(R.id.itemImage);
      this.title = (TextView) itemView.findViewById(R.id.itemTitle);
      this.leftBorder = itemView.findViewById(R.id.borderLeft);
      this.rightBorder = itemView.findViewById(R.id.borderRight);
    }
  }

  /**
   * The set* methods only store their arguments. The page list in items is rebuilt only in
   * notifyDataSetChanged, so callers must call it after setting, as updateBannersUi does.
   */
  public static class BannerAdapter extends LoopViewPager.LoopAdapter {
    List<RecommendBean> recommends;
    List<Advertisement> advertisements;
    int advStartIndex;
    int advInterval;
    List<BannerItem> items = new ArrayList<>();
    @Override
    public int getRealCount() {
      return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, int realPos, View view) {
      // Removes the page view. Pages are inflated fresh in instantiateItem and are never recycled.
      container.removeView(view);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position, int realPos) {
      View view = LayoutInflater.from(container.getContext()).inflate(R.layout.viewpager_recommends_item, container, false);
      LazyLoadingImageView iv = (LazyLoadingImageView) view.findViewById(R.id.itemImage);
      TextView titleView = (TextView) view.findViewById(R.id.itemTitle);
      TextView contentView = (TextView) view.findViewById(R.id.itemContent);
      View adv = view.findViewById(R.id.advMark);

      BannerItem bi = items.get(position);
      RecommendBean recommend = bi.recommend;
      if (recommend != null) {
        iv.setImageIdLarge(recommend.getPhoto());
        // Recommend pages clear the title and content. They show the current date and weekday,
        // computed when the page is instantiated, not a date from the recommend.
        titleView.setText(null);
        contentView.setText(null);
        TextView timeView = (TextView) view.findViewById(R.id.time);
        TextView weekdayView = (TextView) view.findViewById(R.id.weekday);
        timeView.setText(DateFormat.format("yyyy.MM.dd", new Date()));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one passes
        // 0 to 6 to formateDayInWeek.
        weekdayView.setText("星期" + FormatUtil.formateDayInWeek(container.getContext(), Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1));

        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The event is logged before the share object is parsed. Any exception, such as a
            // failed cast or parse, is caught and printed, so the click only does nothing instead
            // of crashing.
            try {
              EventLogger.logEvent("click_info_elite_banner");
              ProtocolUrlHandler.parseUrl(((BaseActivityPh) AppUtil.getIContext(view.getContext()).getActivity()), recommend.getUrl(), null, JsonUtil.fromJsonString(recommend.getShareObject(), ShareObjectBean.class));
              EventLogger.logRecommendClicked(recommend);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });

        adv.setVisibility(View.GONE);
      } else {
        final Advertisement advertisement = bi.advertisement;
        if (advertisement != null) {
          iv.setImageId(advertisement.getImageUrl(), "");
          titleView.setText(advertisement.getTitle());
          contentView.setText(advertisement.getContent());

          view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              try {
                AdvertisementManager.getInstance().uploadClick(advertisement);
                AdvClickHandler.handleAdvClicked(((BaseActivityPh) AppUtil.getIContext(view.getContext()).getActivity()), advertisement, null);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });

          adv.setVisibility(View.VISIBLE);
          // A show is reported each time this page view is instantiated, so a re-created page is
          // reported again.
          AdvertisementManager.getInstance().uploadShow(advertisement);

        }
      }
      container.addView(view);
      return view;
    }

    @Override
    public void notifyDataSetChanged() {
      // Rebuilds from scratch: one item per recommend in list order, then the ads are placed among
      // them by insertAdvList using the stored start index and interval.
      items.clear();
      if (recommends != null) {
        for (RecommendBean recommend : recommends) {
          BannerItem bi = new BannerItem();
          bi.recommend = recommend;
          items.add(bi);
        }
      }
      if (advertisements != null) {
        List<BannerItem> advItems = new ArrayList<>();
        for (Advertisement adv : advertisements) {
          BannerItem bi = new BannerItem();
          bi.advertisement = adv;
          advItems.add(bi);
        }
        AdvertisementManager.insertAdvList(items, advItems, advStartIndex, advInterval, false);
      }
      // Called only after items is rebuilt, so the pager sees the new getRealCount.
      super.notifyDataSetChanged();
    }

    public void setAdvs(List<Advertisement> advertisements, int advStartIndex, int advInterval) {
      this.advertisements = advertisements;
      this.advStartIndex = advStartIndex;
      this.advInterval = advInterval;
    }

    public void setRecommends(List<RecommendBean> recommends) {
      this.recommends = recommends;
    }
  }

  /**
   * notifyDataSetChanged sets exactly one of the two fields. instantiateItem checks recommend
   * first.
   */
  public static class BannerItem {
    RecommendBean recommend;
    Advertisement advertisement;
  }

  /**
   * Implemented by the parent fragment or the activity to handle the more-videos click.
   * onMoreVideosClicked picks the first one that implements it.
   */
  public interface MoreVideosListener {
    public void onMoreVideosClicked(View v);
  }
}
