/*
 * Shows one feed tag: a header with banner, title, description and participant count, a row of
 * participant avatars, and a feed list with elite and newest tabs. init resolves the tag from the
 * cache by ID or by text, fetching the tag list first if needed. Only then does it run
 * setupContent, since later steps read the tag field. Feeds, participants and user profiles are
 * each requested from the managers and redrawn from their caches, with the eliteTab flag choosing
 * which feed set is shown and paged. A scroll listener swaps between two navigation bars as the
 * header leaves the screen.
 */
package com.valnovio.talrizo.module.feed.tag;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.FeedTagUserBean;
import com.talrizo.core.bean.TextExtra;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.FeedTagUsersResponseBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.feed.FeedAdapter;
import com.valnovio.talrizo.ui.NavBar;
import com.valnovio.talrizo.util.ContentTextUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedTagDetailActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    private FeedTagBean tag;
    private LoadMoreUtil.LoadMoreController loadMoreHandler;
    private FeedAdapter feedAdapter = new FeedAdapter();

    /**
     * Finds participants in the cached tag-user list whose profiles are not yet in the user cache,
     * and requests those profiles in one call. On success the avatars are redrawn on the UI
     * thread, since only cached users get an avatar. Nothing is requested when the tag has no
     * cached participants.
     */
    private void queryMissingPartakerUsers() {
        List<FeedTagUserBean> beans = FeedManager.getInstance().getFeedTagUsersInCacheByTagId(tag.getId());
        if (beans != null && beans.size() > 0) {
            List<Long> missingUserIds = new ArrayList<>();
            for (FeedTagUserBean userBean : beans) {
                if (UserManager.getInstance().getCachedUser(userBean.getUserId()) == null) {
                    missingUserIds.add(userBean.getUserId());
                }
            }

            UserManager.getInstance().queryUsers(getContext(), missingUserIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePartakerAvatars();
                            }
                        });
                    }
                }
            });
        }
    }

   /**
    * Held in a field so a later pass through init can remove the previous listener before adding a
    * new one, and so onDestroy can unregister it.
    */
   ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Needs tag to be set. It is called either straight from init or after the tag list query
     * finds the tag.
     */
    private void setupContent() {

        refreshPartakerUsers(getContext());

        loadMoreHandler = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                // eliteTab is read at each load, so paging follows whichever tab is selected when
                // the list reaches its end. The adapter's last feed ID is the cursor and 20 is the
                // page size.
                FeedManager.getInstance().loadFeedTagFeeds(getContext(), tag.getId(), feedAdapter.getLastFeedId(), 20, eliteTab, new ActionTask.ResultCallback<FeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean feedsBean) {
                        if (response.isSuccess() && ResponseBean.isSuccess(feedsBean)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reloadUiNow();
                                }
                            });
                        }

                        // Success needs both the transport response and the body to succeed, and
                        // hasMore is false whenever success is false.
                        boolean success = response.isSuccess() && ResponseBean.isSuccess(feedsBean);
                        boolean hasMore = success && ResponseBean.hasMore(feedsBean.isLast(), feedsBean.getFeeds(), 20);

                        loadMoreCallback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });
        // The pull gesture is turned off, but the refresh listener is still set so that refreshes
        // started from code go to refreshFeeds.
        listView.setPullToRefreshEnable(false);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeeds();
            }
        });
        listView.setAdapter(feedAdapter);
        feedAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View v) {
                // A feed item may carry a feed, an advertisement or both, and each is handled on
                // its own. A feed opens its detail screen, and an advertisement has its click
                // reported.
                if (item instanceof FeedAdapter.FeedItem) {
                    FeedAdapter.FeedItem feedItem = (FeedAdapter.FeedItem) item;
                    if (feedItem.feed != null) {
                        FlowUtil.startFeedDetail(getContext(), feedItem.feed.getId());
                    }

                    if (feedItem.advertisement != null) {
                        AdvertisementManager.getInstance().uploadClick(feedItem.advertisement);
                    }
                }
            }
        });

        bindHeader();

        updatePartakerAvatars();

        reloadUiNow();

        refreshFeeds();
        queryMissingPartakerUsers();

        refreshPartakerUsers(getContext());
        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked(v);
            }
        });

        View headerView = findViewById(R.id.headerView);
        final RadioButton tab0 = (RadioButton) headerView.findViewById(R.id.tab0);
        final RadioButton tab1 = (RadioButton) headerView.findViewById(R.id.tab1);

        // The elite tab starts checked to match eliteTab's initial value of true.
        tab0.setChecked(true);
        tab0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eliteTab = true;
                // Shows the cached feeds of the chosen tab at once. Only when that tab has nothing
                // cached does it show loading and start a refresh.
                reloadUiNow();
                if(feedAdapter.getRowCount() == 0){
                    showDefaultLoading();
                    listView.refreshNow();
                }

                EventLogger.logEvent("show_tag_detail_elite");
            }
        });

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eliteTab = false;
                reloadUiNow();
                if(feedAdapter.getRowCount() == 0){
                    showDefaultLoading();
                    listView.refreshNow();
                }

                EventLogger.logEvent("show_tag_detail_newest");
            }
        });
    }

    /**
     * True selects the elite feed set and false the newest. It is passed to both refresh and
     * load-more requests and to the cache lookup in reloadUi.
     */
    boolean eliteTab = true;

    /**
     * Fetches the first page for the current tab. Success redraws from the cache and resets the
     * load-more state; failure shows a network error. loadMoreHandler must already exist, which
     * setupContent ensures by creating it before calling this.
     */
    private void refreshFeeds(){
        FeedManager.getInstance().refreshTagFeeds(getContext(), tag.getId(), 20, eliteTab, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean feedsBean) {
                // onDestroy sets listView to null, so a response arriving after destruction must
                // not touch it.
                if (listView != null) {
                    listView.setLoading(false);
                }
                // Clears the loading indicator shown during a tab switch, whether the request
                // succeeded or not.
                dismissLoading();

                boolean success = ResponseBean.isSuccess(feedsBean);
                if (success) {
                    reloadUiNow();
                    boolean hasMore = success && ResponseBean.hasMore(feedsBean.isLast(), feedsBean.getFeeds(), 20);
                    loadMoreHandler.setHasMore(hasMore);
                } else {
                    ViewUtil.showNetworkError(getContext(), feedsBean);
                }
            }
        });
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feed_tag_detail);
        feedAdapter.setFrom(FeedAdapter.FeedSource.TagDetail);

        // -1 marks a missing ID, in which case the tag text is used for the lookup instead.
        final long tagId = savedInstanceState.getLong("KEY_L_TAG_ID", -1);
        final String tagStr = savedInstanceState.getString("KEY_S_TAG", null);
        if (tagId != -1) {
            tag = FeedManager.getInstance().getCachedFeedTag(tagId);
        } else {
            tag = FeedManager.getInstance().getCachedFeedTag(tagStr);
        }

        // When the tag is not cached, the whole tag list is fetched and searched, with a loading
        // view covering the screen until the response arrives.
        if (tag == null) {
            showDefaultLoading();
            findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            FeedManager.getInstance().queryFeedTags(getContext(), new ActionTask.ResultCallback<com.talrizo.core.bean.response.FeedTagsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, com.talrizo.core.bean.response.FeedTagsResponseBean resp) {
                    dismissLoading();
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.loadingView).setVisibility(View.GONE);
                        }
                    });

                    if (response.isSuccess() && ResponseBean.isSuccess(resp)) {
                        if (resp.getTags()!=null && resp.getTags().size()>0){
                            for (FeedTagBean t : resp.getTags()) {
                                // Matches by ID when one was given, otherwise by exact tag text.
                                // The first match wins.
                                if (tagId != -1 ? t.getId() == tagId : (t.getTag() != null && t.getTag().equals(tagStr))) {
                                    tag = t;
                                    break;
                                }
                            }
                        }

                        // setupContent is posted to the UI thread because it touches views. If no
                        // tag matched, the screen shows an error and closes, since nothing else
                        // here can run without a tag.
                        if (tag != null) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupContent();
                                }
                            });
                        }
                        else{
                            ViewUtil.showNetworkError(getContext(), resp);
                            finish();
                        }
                    }
                    else {
                        ViewUtil.showNetworkError(getContext(), resp);
                        finish();
                    }


                }
            });
        } else {
            setupContent();
        }

        feedAdapter.setListener(new FeedAdapter.PreHandleListener() {
            @Override
            public boolean preHandleTagClicked(String tag) {
                // Returns true when the clicked tag is the one this screen already shows. Clicks
                // on mentioned users always return false.
                return FeedTagDetailActivity.this.tag.getTag().equals(tag);
            }

            @Override
            public boolean preHandleAtUserClicked(long userId) {
                return false;
            }
        });

        findViewById(R.id.feedCommmentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tag != null) {
                    TrainContext trainContext = new TrainContext();
                    // Type 4 together with the tag ID is what the editor receives for publishing
                    // from this tag. The click is ignored until the tag is known.
                    trainContext.setType(4);
                    trainContext.setTagId(tag.getId());
                    FlowUtil.startFeedEdit(getHostInterface(), trainContext, 0);
                    EventLogger.logEvent("click_tag_detail_feed_publish");
                }
            }
        });

        // 48dp converted to pixels, the threshold below which the header counts as scrolled away.
        final int targetH = ViewUtil.dipToPx(getContext(), 48);
        final View navbarWhite = findViewById(R.id.navbarWhite);
        final NavBar navBar = getNavBar();
        final View tagImageContainer = findViewById(R.id.tagImageContainer);


        if(scrollListener!=null){
            tagImageContainer.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }

            scrollListener=new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Height is 0 before layout, so nothing is decided until the container has
                    // been measured. A detached container is skipped, and if the attachment check
                    // itself throws, the update goes ahead.
                    if (tagImageContainer.getHeight() > 0) {
                        try {
                            if (!ViewCompat.isAttachedToWindow(tagImageContainer)) return;
                        } catch (Exception e) {
                            // attachment check failed; carry on with the update
                        }
                        // screenOffset is the screen height minus the content view height. It is
                        // computed on first use and kept, and is recomputed while it is 0 or less.
                        if (screenOffset <= 0) {
                            View content = findViewById(android.R.id.content);
                            screenOffset = getResources().getDisplayMetrics().heightPixels - content.getHeight();
                        }
                        int[] locations = new int[2];
                        tagImageContainer.getLocationOnScreen(locations);
                        // contentH is the container's bottom edge measured from the top of the
                        // content area. Example: screen 1920 and content 1800 give screenOffset
                        // 120. A container at screen y 100 with height 300 gives 100 - 120 + 300 =
                        // 280, above a 144 px threshold, so the white bar shows. Scrolled to y
                        // -300, it gives -120, so the regular nav bar shows.
                        int contentH = locations[1] - screenOffset + tagImageContainer.getHeight();

                        if (contentH < targetH) {
                            // Visibility is set only when it changes, since this runs on every
                            // scroll event.
                            if (navbarWhite.getVisibility() != View.GONE) {
                                navbarWhite.setVisibility(View.GONE);
                            }

                            if (navBar.getVisibility() != View.VISIBLE) {
                                navBar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (navbarWhite.getVisibility() != View.VISIBLE) {
                                navbarWhite.setVisibility(View.VISIBLE);
                            }

                            if (navBar.getVisibility() != View.GONE) {
                                navBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };
            tagImageContainer.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDestroy() {
        try {
            if(scrollListener!=null){
                // The container is looked up again here, and any exception is ignored so
                // destruction continues.
                findViewById(R.id.tagImageContainer).getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
        } catch (Exception e) {

        }

        super.onDestroy();
        // Nulled after super so that late refresh callbacks see null and leave the view alone.
        listView = null;
    }

    /**
     * Cached distance in pixels between the top of the screen and the top of the content view. 0
     * means not yet computed.
     */
    int screenOffset = 0;


    /**
     * Binds the header from the tag field. It is called from setupContent and again on every
     * reloadUi, so the header reflects the current tag data.
     */
    private void bindHeader() {
        View headerView = findViewById(R.id.headerView);
        LazyLoadingImageView tagImage = (LazyLoadingImageView) headerView.findViewById(R.id.tagImage);
        tagImage.setImageIdLarge(tag.getBannerImage());
        // The banner is hidden when the tag has none. The title below drops one trailing # from
        // the tag text.
        tagImage.setVisibility(tag.getBannerImage() != null ? View.VISIBLE : View.GONE);

        ((TextView) headerView.findViewById(R.id.tagTitle)).setText(tag.getTag().endsWith("#") ? tag.getTag().substring(0, tag.getTag().length() - 1) : tag.getTag());
        ((TextView) headerView.findViewById(R.id.tagDesc)).setText(AppUtil.getFeedTagDescText(tag, new com.talrizo.core.business.Callback2<TextExtra>() {
            @Override
            public void callback(TextExtra o) {
                // Type 2 extras naming this same tag are swallowed, so tapping it in the
                // description does nothing. All other extras go to the shared handler.
                if (o.getType() == 2 && o.getTag() != null && tag != null && o.getTag().equals(tag.getTag())) return;
                ContentTextUtil.textExtraCallback.callback(o);
            }
        }));
        TextView view = (TextView) headerView.findViewById(R.id.partakeDesc);
        // The participant count line is filled and shown only when the total is positive;
        // otherwise it is empty and hidden.
        view.setText(tag.getTotalCount() != null && tag.getTotalCount() > 0 ? (tag.getTotalCount() + "人参与") : "");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_tag_detail_users");
                FlowUtil.startTagPartakeListActivity(getContext(), tag.getId());
            }
        });
        view.setVisibility(tag.getTotalCount() != null && tag.getTotalCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the avatar slots already present in userContainer in order. Slot i shows participant i
     * when that user's profile is cached, and is hidden and cleared otherwise, including any slots
     * beyond the participant count. The container itself is hidden when there are no participants.
     */
    private void updatePartakerAvatars() {
        List<FeedTagUserBean> beans = FeedManager.getInstance().getFeedTagUsersInCacheByTagId(tag.getId());
        ViewGroup view = (ViewGroup) findViewById(R.id.userContainer);
        for (int i = 0; i < view.getChildCount(); i++) {
            LazyLoadingImageView imageView = (LazyLoadingImageView) view.getChildAt(i);

            boolean needShow = true;
            if (i < beans.size()) {
                FeedTagUserBean tagUserBean = beans.get(i);
                UserBean userBean = UserManager.getInstance().getCachedUser(tagUserBean.getUserId());
                if (userBean != null) {
                    needShow = false;
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageId(userBean.getAvatar(), "small2");
                }
            }

            if (needShow) {
                imageView.setVisibility(View.GONE);
                imageView.setImageId(null, "small2");
            }
        }

        view.setVisibility(beans == null || beans.size() <= 0 ? View.GONE : View.VISIBLE);

    }

    private void refreshPartakerUsers(Context context) {
        // Requests the first 20 participants, starting at offset 0.
        FeedManager.getInstance().queryFeedTagUsers(context, tag.getId(), 0, 20, new ActionTask.ResultCallback<FeedTagUsersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FeedTagUsersResponseBean feedTagUserBean) {
                if (response.isSuccess() && ResponseBean.isSuccess(feedTagUserBean)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Avatars are drawn first for users already cached. Then the missing
                            // profiles are fetched, and the avatars are redrawn again when they
                            // arrive.
                            updatePartakerAvatars();
                            queryMissingPartakerUsers();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same action as tapping the participant count in the header.
     */
    public void onPartakeUsersContainerClicked(View v) {
        EventLogger.logEvent("click_tag_detail_users");
        FlowUtil.startTagPartakeListActivity(getContext(), tag.getId());
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen clears any loading indicator left from before it opened.
        dismissLoading();
    }

    public void onShareClicked(View v) {
        EventLogger.logEvent("click_tag_detail_share");
        ShareBusiness.getInstance().showShareTag(getActivity(), tag);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        bindHeader();
        updatePartakerAvatars();

        // Feeds are looked up per tag and per tab, so switching eliteTab changes what the list
        // shows without a new request.
        feedAdapter.setFeeds(FeedManager.getInstance().getTagFeedsByTagId(tag.getId(), eliteTab));
        feedAdapter.notifyDataSetChanged();
    }
}
