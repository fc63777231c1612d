/*
 * Keeps a list of feed posts and advertisements and turns them into the rows of a scrolling list.
 * Each setter or adder changes the feed or ad list and then calls rebuildItems, which rebuilds the
 * row list that getRowCount, getItem and onBindViewHolder read. Loading feeds also starts
 * background lookups for users, user states, training histories, videos and recommended nearby
 * users that are missing from their caches. Each lookup that succeeds posts notifyDataSetChanged
 * to the main thread so rows redraw from the filled caches. Taps on avatars, follow, praise,
 * comment and share either open screens or send requests, and each logs an event chosen by the
 * feed source.
 */
package com.valnovio.talrizo.module.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.TextExtra;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.RecommandNearbyUserListResponseBean;
import com.talrizo.core.bean.response.RecommendUserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.BiCallback;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ContentTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers for the share notification when constructed. The host sets the logging source with
 * setFrom and may intercept mention and tag taps with setListener; both are optional.
 */
public class FeedListAdapter extends ItemAdapter<FeedListAdapter.FeedViewHolder> implements NotificationCenter.NotificationListener {
    /**
     * Lets the host take over taps inside the post text. Returning true consumes the tap;
     * returning false lets ContentTextUtil's default handler run afterwards.
     */
    public interface FeedActionListener {

        boolean preHandleAtUserClicked(long userId);

        boolean preHandleTagClicked(String tag);
    }

    /**
     * The fields are initialised after the super constructor has inflated resId, which is why
     * findViewById already works here. The count views are looked up inside their own containers,
     * so each container must hold a view with the matching id.
     */
    static class FeedViewHolder extends BaseViewHolder {
        LazyLoadingImageView avatar = (LazyLoadingImageView) findViewById(R.id.avatar);
        ImageView userIdentifier = (ImageView) findViewById(R.id.userIdentifier);
        TextView userName = (TextView) findViewById(R.id.userName);
        TextView time = (TextView) findViewById(R.id.time);
        TextView location = (TextView) findViewById(R.id.location);
        TextView followButton = (TextView) findViewById(R.id.followButton);

        TextView contentText = (TextView) findViewById(R.id.contentText);

        View descContainer = findViewById(R.id.descContainer);

        View commentContainer = findViewById(R.id.commentContainer);
        TextView commentCount = ((TextView) commentContainer.findViewById(R.id.commentCount));
        View praiseContainer = findViewById(R.id.praiseContainer);
        TextView praiseCount = ((TextView) praiseContainer.findViewById(R.id.praiseCount));
        View shareContainer = findViewById(R.id.shareContainer);
        TextView shareCount = (TextView) shareContainer.findViewById(R.id.shareCount);

        View nameAndLocationContainer = findViewById(R.id.nameAndLocationContainer);
        View advMark = findViewById(R.id.advMark);

        ViewGroup imagesContainer = (ViewGroup) findViewById(R.id.imagesContainer);

        View recommendContainer = findViewById(R.id.recommendContainer);
        View recommendMoreButton = findViewById(R.id.recommendMoreButton);
        ViewGroup recommendUserContainer = (ViewGroup) findViewById(R.id.recommendUserContainer);

        public FeedViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }
    }

    /**
     * Selects which event names the log methods send; when the value is null, no event is logged.
     */
    enum FeedFrom {
        Recommend,
        Follow,
        Nearby,
        Lastest,

        Search
    }

    /**
     * Source posts in arrival order. Entries whose deleted flag is 1 are filtered out on the way
     * in, and the last entry supplies getLastFeedId.
     */
    List<FeedBean> feeds = new ArrayList<FeedBean>();
    private int feedPage;

    /**
     * Ads kept separately from posts; rebuildItems merges them into items each time it runs.
     */
    List<Advertisement> advs = new ArrayList<Advertisement>();

    /**
     * One list row. A post row has only feed set; an ad row has advertisement set and, if the ad's
     * post was cached at rebuild time, feed as well.
     */
    public static final class FeedItem {
        public FeedBean feed;
        public Advertisement advertisement;
    }

    /**
     * Derived rows that getRowCount, getItem and onBindViewHolder read. They are discarded and
     * rebuilt from feeds and advs on every change, so they must not be edited directly.
     */
    List<FeedItem> items = new ArrayList<FeedItem>();

    /**
     * Defaults used by AdvertisementManager.insertAdvList; setAdvConfig replaces them only with
     * positive values.
     */
    private int advFirstPosition = 1;
    private int advInterval = 10;
    FeedFrom from;
    private boolean showDistance;
    FeedActionListener listener;

    /**
     * Only the share notification is subscribed here, so onNotification can redraw without
     * checking the name.
     */
    public FeedListAdapter() {
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SHARE");
    }

    /**
     * Collects the ids missing from each cache and sends one batch request per cache rather than
     * one per post. Example: three posts by the same uncached user add that user id three times to
     * uIds, and all three go in a single queryUsers call. Nothing is fetched when the list is null
     * or empty.
     */
    private void checkData(List<FeedBean> feedBeen) {
        if (feedBeen != null && feedBeen.size() > 0) {
            List<Long> uIds = new ArrayList<Long>();
            List<Long> userStateIds = new ArrayList<Long>();
            List<Long> uthIds = new ArrayList<Long>();
            for (FeedBean f : feedBeen) {
                if (UserManager.getInstance().getCachedUser(f.getUserId()) == null) {
                    uIds.add(f.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(f.getUserId()) == null) {
                    userStateIds.add(f.getUserId());
                }
                // Only positive training-history ids are looked up; 0 or less means the post has
                // none.
                if (f.getUthid() > 0 && TrainManager.getInstance().getHistoryCache().getAllDetailHistories().get(f.getUthid()) == null) {
                    uthIds.add(f.getUthid());
                }
            }
            // Recommended users only get their missing data when there is at least one post,
            // because this block sits inside the non-empty check.
            if (showRecommendUser) {
                for (RecommendUserBean u : recommendUsers) {
                    if (UserManager.getInstance().getCachedUser(u.getUserId()) == null) {
                        uIds.add(u.getUserId());
                    }
                    if (UserManager.getInstance().getCachedUserState(u.getUserId()) == null) {
                        userStateIds.add(u.getUserId());
                    }
                }
            }

                // Each callback only redraws on success; failures leave the row showing
                // placeholders until a later redraw.
                if (uIds.size() > 0) {
                    UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), uIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean responseObject) {
                            if (ResponseBean.isSuccess(responseObject)) {
                                MainThreadUtil.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }


            if (userStateIds.size() > 0) {
                UserManager.getInstance().queryUserStates(AppManager.getInstance().getAppContext(), userStateIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean responseObject) {
                        if (ResponseBean.isSuccess(responseObject)) {
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }


            if (uthIds.size() > 0) {
                TrainManager.getInstance().queryUserTrainingHistoriesById(AppManager.getInstance().getAppContext(), uthIds, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean responseObject) {
                        if (ResponseBean.isSuccess(responseObject)) {
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }

        // Runs outside the non-empty check; checkVideo does its own null check and sends nothing
        // when no post has a video.
        checkVideo(feedBeen);

    }

    /**
     * Collects every non-zero video id and fetches them in one call. The redraw depends only on
     * the Boolean second result being true, not on the response bean.
     */
    private void checkVideo(List<FeedBean> feedBeen) {
        if (feedBeen != null) {
            List<Integer> vIds = new ArrayList<Integer>();
            for (FeedBean feedBean : feedBeen) {
                if (feedBean.getVideoId() != 0) {
                    vIds.add(feedBean.getVideoId());
                }
            }
            if (vIds.size() > 0) {
                VideoManager.getInstance().fetchVideos(AppManager.getInstance().getAppContext(), vIds, new ActionTask.DualResultCallback<VideosResponseBean, Boolean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean responseObject, Boolean f) {
                        if (f != null && f) {
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * A null list adds nothing but still rebuilds the rows.
     */
    public void addAdvs(List<Advertisement> advs) {
        if (advs != null) {
            this.advs.addAll(advs);
        }

        rebuildItems();
    }

    /**
     * Appends posts whose deleted flag is not 1, then re-checks caches for the whole list, so
     * older posts whose data is still missing are requested again.
     */
    public void addFeeds(List<FeedBean> feedBeens) {
        if (feedBeens != null) {
            for (FeedBean f : feedBeens) {
                if (f.getDeleted() !=1) {
                    feeds.add(f);
                }
            }
        }

        checkData(feeds);

        // Fetches recommended users only when that block is switched on and none are loaded yet.
        loadRecommendNearbyUsers();

        rebuildItems();
    }

    /**
     * Counts the merged rows, ads included, not just the posts.
     */
    @Override
    public int getRowCount() {
        return items.size();
    }

    public List<Advertisement> getAdvs() {
        return advs;
    }

    /**
     * Removes every ad and rebuilds, leaving only post rows.
     */
    public void clearAdvs() {
        advs.clear();
        rebuildItems();
    }

    /**
     * The page of the last setFeeds or addFeeds that named one.
     */
    public int getPageIndex() {
        return feedPage;
    }

    /**
     * Returns 0 when there are no posts; otherwise the id of the last post in arrival order, which
     * may differ from the last row once ads are merged in.
     */
    public long getLastFeedId() {
        long s = 0;
        if (feeds.size() > 0) {
            s = feeds.get(feeds.size() - 1).getId();
        }
        return s;
    }

    /**
     * Ignores the name and payload and redraws every row on the main thread, because the callback
     * may arrive on another thread.
     */
    @Override
    public void onNotification(String name, Object object) {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes the first post equal to feedBean, then rebuilds.
     */
    public void removeFeed(FeedBean feedBean) {
        feeds.remove(feedBean);
        rebuildItems();
    }

    /**
     * Walks backwards so removing an entry does not shift the next index to be checked. Every post
     * with that id is removed, so duplicates go too.
     */
    public void removeFeed(long feedId) {
        for (int i = feeds.size() -1; i >= 0 ; i--) {
            FeedBean f = feeds.get(i);
            if (f.getId() == feedId) {
                feeds.remove(i);
            }
        }
        rebuildItems();
    }

    /**
     * Non-positive arguments keep the current value. Example: setAdvConfig(0, 5) keeps the first
     * position and sets the interval to 5.
     */
    public void setAdvConfig(int firstPosition, int i) {
        if (firstPosition > 0) {
            advFirstPosition = firstPosition;
        }
        if (i > 0) {
            advInterval = i;
        }

        rebuildItems();
    }

    /**
     * Replaces all posts and resets the page to 0; the two-argument overload then sets the real
     * page. Ads are kept.
     */
    public void setFeeds(List<FeedBean> feedBeen) {
        feedPage = 0;
        feeds.clear();
        if (feedBeen != null) {
            for (FeedBean f : feedBeen) {
                if (f.getDeleted() !=1) {
                    feeds.add(f);
                }
            }
        }
        checkData(feeds);
        loadRecommendNearbyUsers();

        rebuildItems();
    }

    public void setFrom(FeedFrom from) {
        this.from = from;
    }

    public void setListener(FeedActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds because the flag changes what the location line shows.
     */
    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
        rebuildItems();
    }

    /**
     * Post rows come first in feed order, skipping any FeedBean.isDeleted reports. Ad rows are
     * then built and handed to insertAdvList, which places them among the post rows using
     * advFirstPosition and advInterval.
     */
    public void rebuildItems() {
        items.clear();
        for (FeedBean f : feeds) {
            if (!FeedBean.isDeleted(f)) {
                FeedItem item = new FeedItem();
                item.feed = f;
                items.add(item);
            }
        }
        if (advs != null) {
            List<FeedItem> advsItems = new ArrayList<FeedItem>();
            for (Advertisement adv: advs) {
                FeedItem item = new FeedItem();
                item.advertisement = adv;
                // The ad's post is read from the cache now. If it is missing, feed stays null and
                // onBindViewHolder tries the cache again when the row is drawn.
                item.feed =adv.getFeedId()!=null? FeedManager.getInstance().getCachedFeed(adv.getFeedId()):null;
                advsItems.add(item);
            }
            AdvertisementManager.insertAdvList(items, advsItems, advFirstPosition, advInterval, true);
        }
    }

    @Override
    public FeedItem getItem(int rowIndex) {
        return items.get(rowIndex);
    }

    /**
     * The page is stored after the inner addFeeds runs, so that call's own rebuild still sees the
     * old page; the page is then set and the rows rebuilt again.
     */
    public void addFeeds(List<FeedBean> feedBeans, int feedPage) {
        addFeeds(feedBeans);
        this.feedPage = feedPage;
        rebuildItems();
    }

    /**
     * Same order as the paged addFeeds: the inner call resets the page to 0, then it is replaced
     * with feedPage.
     */
    public void setFeeds(List<FeedBean> feedBeans, int feedPage) {
        setFeeds(feedBeans);
        this.feedPage = feedPage;
        rebuildItems();
    }

    /**
     * Switched on by setShowRecommendUser. The change takes effect at the next setFeeds or
     * addFeeds call, because the setter does not load or rebuild anything.
     */
    private boolean showRecommendUser;

    List<RecommendUserBean> recommendUsers = new ArrayList<RecommendUserBean>();

    public void setShowRecommendUser(boolean showRecommendUser) {
        this.showRecommendUser = showRecommendUser;
    }

    /**
     * Fills every part of the recycled holder on each bind, including clearing listeners and text
     * when there is no post. Otherwise a reused view would keep the previous row's data and click
     * targets.
     */
    @Override
    public void onBindViewHolder(FeedViewHolder holder, int rowIndex) {
        final FeedItem feedItem = getItem(rowIndex);
        FeedBean clickedFeed = feedItem.feed;
        // An ad row whose post was not cached at rebuild time gets a second cache lookup here, so
        // a post fetched since then can still be shown.
        if (clickedFeed == null) {
            if (feedItem.advertisement !=null && feedItem.advertisement.getFeedId() != null) {
                clickedFeed = FeedManager.getInstance().getCachedFeed(feedItem.advertisement.getFeedId());
            }

        }
        if (clickedFeed != null) {
            final FeedBean fe = clickedFeed;

            final UserBean u = UserManager.getInstance().getCachedUser(clickedFeed.getUserId());
            final UserStatBean userStat = UserManager.getInstance().getCachedUserState(clickedFeed.getUserId());
            if (u != null) {
                holder.avatar.setImageId(u.getAvatar(), "small2");
                holder.userName.setText(u.getUsername());
            } else {
                // An uncached user clears the avatar and name; the row is redrawn once the user
                // query in checkData succeeds.
                holder.avatar.setImageBitmap(null);
                holder.userName.setText(null);
            }
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logAvatarClick();
                    FlowUtil.startUserProfile((ControllerHost) AppManager.getInstance().getTopActivity(), fe.getUserId());
                }
            });
            com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(holder.userIdentifier, u);
            ViewUtil.updateUserNameTextViewColor(holder.userName, userStat, 0xff3a3c4b);
            holder.time.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), clickedFeed.getCreateTime()));
            // With distance on, the text depends on the value. Example: 0 or less shows the
            // address; 20000 shows a fixed text label; 350 shows FormatUtil's formatting of 350.
            // Math.max raises any positive value below 1 to 1.
            if (showDistance) {
                String distance = null;
                if (clickedFeed.getDistance() > 0) {
                    if (clickedFeed.getDistance() > 10000) {
                        distance = "大于10公里";
                    } else {
                        distance = FormatUtil.formatDistance(Math.max(1, clickedFeed.getDistance()));
                    }
                }
                // Falls back to the address when no distance text was produced or it is blank.
                holder.location.setText(distance == null || distance.trim().length() <= 0 ? clickedFeed.getAddress() : distance);
            } else {
                holder.location.setText(clickedFeed.getAddress());
            }
            // Uses the text length just set, so an empty address hides the line instead of leaving
            // a gap.
            if (holder.location.length() > 0) {
                holder.location.setVisibility(View.VISIBLE);
            } else {
                holder.location.setVisibility(View.GONE);
            }

            // Shown only for posts by someone other than the current user and only once that
            // author's state is cached, because following needs the cached state.
            holder.followButton.setVisibility(clickedFeed.getUserId() != ContextManager.getInstance().getCurrentUser().getId() && userStat != null ? View.VISIBLE : View.GONE);
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followUser(fe.getUserId());
                }
            });
            // A followed author gets a disabled button with the followed label; otherwise the
            // button is enabled with the follow label.
            holder.followButton.setEnabled(!UserStatBean.isFollowed(userStat));
            holder.followButton.setText(!UserStatBean.isFollowed(userStat) ? "+关注" : "已关注");

            // Taps on text spans come back here. Type 1 carries a user id and is offered to
            // preHandleAtUserClicked; type 2 carries a tag and is offered to preHandleTagClicked.
            // Any type the listener does not consume, including other types, goes to the default
            // handler.
            holder.contentText.setText(AppUtil.getFeedContentText(clickedFeed, new Callback2<TextExtra>() {
                @Override
                public void callback(TextExtra value) {
                    switch (value.getType()) {
                        case 1:
                            if (listener != null && listener.preHandleAtUserClicked(value.getUserId())) {
                                return;
                            }
                            break;
                        case 2:
                            if (listener != null && listener.preHandleTagClicked(value.getTag())) {
                                return;
                            }
                            break;
                    }
                    ContentTextUtil.textExtraCallback.callback(value);
                }
            }));
            // Hidden when the content is null or only whitespace, even though the text was set
            // above.
            holder.contentText.setVisibility(clickedFeed.getContent() != null && clickedFeed.getContent().trim().length() > 0 ? View.VISIBLE : View.GONE);

            holder.commentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFeedComment(fe);
                }
            });
            // Counts of 0 or less show nothing and counts above 999 are capped. Example: 0 gives
            // an empty label, 42 gives 42, 1500 gives 999+. The praise and share counts use the
            // same rule.
            holder.commentCount.setText(clickedFeed.getCommentCount() <= 0 ? "" : clickedFeed.getCommentCount() > 999 ? "999+" : ""+clickedFeed.getCommentCount());
            holder.praiseContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praiseFeed(fe);
                }
            });
            holder.praiseCount.setText(clickedFeed.getPraiseCount() <= 0 ? "" : clickedFeed.getPraiseCount() > 999 ? "999+" : ""+clickedFeed.getPraiseCount());
            holder.praiseContainer.setSelected(clickedFeed.isPraised());

            holder.shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(fe);
                }
            });
            holder.shareCount.setText(clickedFeed.getShareCount() <= 0 ? "" : clickedFeed.getShareCount() > 999 ? "999+" : ""+clickedFeed.getShareCount());
        } else {
            // No post is available, as for an ad whose post has not been cached yet, so every
            // post-specific view and listener is reset.
            holder.avatar.setImageId(null, "");
            holder.userName.setText(null);
            holder.location.setVisibility(View.GONE);
            holder.time.setText(null);
            holder.contentText.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
            holder.followButton.setOnClickListener(null);
            holder.avatar.setOnClickListener(null);
            holder.commentContainer.setOnClickListener(null);
            holder.praiseContainer.setOnClickListener(null);
            holder.shareContainer.setOnClickListener(null);
            holder.commentCount.setText(null);
            holder.praiseCount.setText(null);
            holder.shareCount.setText(null);
            holder.praiseContainer.setSelected(false);
        }
        // the recommended users block is shown only in the fifth row
        if (rowIndex == 4) {
            // ruBeans is a copy of recommendUsers, so a user whose state has not been cached yet,
            // or who is followed, is left out of this row only.
            final List<RecommendUserBean> ruBeans = new ArrayList<RecommendUserBean>(recommendUsers);
            // Walks backwards so that removing an entry does not skip its neighbour.
            for (int i = ruBeans.size() - 1; i >= 0; i--) {
                RecommendUserBean recommendUserBean = ruBeans.get(i);
                UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(recommendUserBean.getUserId());
                if (userStatBean == null || UserStatBean.isFollowed(userStatBean)) {
                    ruBeans.remove(i);
                }
            }
            // The block is shown only if at least one recommended user has a cached state and is
            // not followed.
            if (ruBeans.size() > 0) {
                holder.recommendContainer.setVisibility(View.VISIBLE);
                // Fills at most as many slots as the container has children. Extra users are not
                // shown and a new child is never added.
                for (int i = 0; i < ruBeans.size() && i < holder.recommendUserContainer.getChildCount(); i++) {
                    View v = holder.recommendUserContainer.getChildAt(i);
                    LazyLoadingImageView iav = (LazyLoadingImageView) v.findViewById(R.id.recommendUserAvatar);
                    TextView nTV = (TextView) v.findViewById(R.id.recommendUserName);
                    TextView dTV = (TextView) v.findViewById(R.id.recommendUserDesc);
                    TextView fTV = (TextView) v.findViewById(R.id.recommendFollowButton);
                    final RecommendUserBean ru = ruBeans.get(i);
                    UserBean u = UserManager.getInstance().getCachedUser(ru.getUserId());
                    UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(ru.getUserId());
                    iav.setImageIdMediumRound(u != null && u.getAvatar() != null ? u.getAvatar() : null);
                    nTV.setText(u != null ? u.getUsername() : null);
                    dTV.setText(ru.getReason());

                    ViewUtil.updateUserNameTextViewColor(nTV, userStatBean, 0xff3a3c4b);

                    // Users that reach this line passed the not-followed filter above, so the
                    // button is enabled with the follow label unless the cache changed in between.
                    fTV.setEnabled(!UserStatBean.isFollowed(userStatBean));
                    fTV.setText(!UserStatBean.isFollowed(userStatBean) ? "+关注" : "已关注");

                    iav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlowUtil.startUserProfile(AppUtil.getIContext(v.getContext()), ru.getUserId());
                        }
                    });
                    fTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            followUser(ru.getUserId());
                        }
                    });
                }

                // Hides and clears the slots beyond the number of users shown. Example: 2 users
                // and 4 slots hide slots 2 and 3.
                for (int i = ruBeans.size(); i < holder.recommendUserContainer.getChildCount(); i++) {
                    View v = holder.recommendUserContainer.getChildAt(i);
                    v.setVisibility(View.GONE);
                    ViewUtil.clearViewMemory(v);
                }

                holder.recommendMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startRecommendUser(AppUtil.getIContext(v.getContext()));
                    }
                });
            } else {
                // Hides the block and releases its views when no eligible user is left; every row
                // other than the fifth does the same.
                holder.recommendContainer.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(holder.recommendContainer);
            }
        } else {
            holder.recommendContainer.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(holder.recommendContainer);
        }

        // Receives the post even when it is null, so the training description is also updated for
        // rows without a post.
        com.valnovio.talrizo.util.ViewUtil.updateFeedTrainDesc(holder.descContainer, clickedFeed);

        // A final copy so the click callbacks below can capture the post chosen for this bind.
        final FeedBean clickedFeed2 = clickedFeed;
        com.valnovio.talrizo.util.ViewUtil.updateFeedPhotosFun(holder.imagesContainer, clickedFeed2, new BiCallback<String, Integer>() {
            @Override
            public void callback(String param1, Integer para2) {
                if (clickedFeed2 != null) {
                    FlowUtil.startFeedDetail(holder.itemView.getContext(), clickedFeed2.getId(), param1);
                }

                logItemClick();
            }
        });


        // The ad's impression is reported every time its row is bound, so scrolling it back into
        // view reports it again. The mark replaces the name and location line.
        if (feedItem.advertisement != null) {
            AdvertisementManager.getInstance().uploadShow(feedItem.advertisement);
            holder.advMark.setVisibility(View.VISIBLE);
            holder.nameAndLocationContainer.setVisibility(View.GONE);
        } else {
            holder.advMark.setVisibility(View.GONE);
            holder.nameAndLocationContainer.setVisibility(View.VISIBLE);
        }

        // A tap on the row opens the post's detail only if a post is present, but the item click
        // is logged either way.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickedFeed2 != null) {
                    FlowUtil.startFeedDetail(v.getContext(), clickedFeed2.getId());
                }
                logItemClick();
            }
        });


    }

    /**
     * Runs only while the list is empty, so once users are loaded later calls do nothing. The list
     * is filled on the main thread before the redraw. checkData then runs again so the new users'
     * missing profiles and states are requested.
     */
    private void loadRecommendNearbyUsers() {
        if (showRecommendUser && recommendUsers.size() == 0) {
            UserManager.getInstance().loadRecommandNearbyUsers(AppManager.getInstance().getAppContext(), null, new ActionTask.ResultCallback<RecommandNearbyUserListResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final RecommandNearbyUserListResponseBean responseObject) {
                    if (ResponseBean.isSuccess(responseObject)) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                recommendUsers.addAll(responseObject.getRecommendUsers());
                                notifyDataSetChanged();
                                checkData(feeds);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Each log method sends the event name for the current source and returns without logging when
     * the source is null. The five methods differ only in the suffix of the event name.
     */
    private void logAvatarClick() {
        if (from == null) {
            return;
        }
        switch (from) {
            case Recommend:
                EventLogger.logEvent("click_feed_recommend_feed_item_avatar");
                break;
            case Follow:
                EventLogger.logEvent("click_feed_follow_feed_item_avatar");
                break;
            case Lastest:
                EventLogger.logEvent("click_feed_lastest_feed_item_avatar");
                break;
            case Nearby:
                EventLogger.logEvent("click_feed_nearby_feed_item_avatar");
                break;
            case Search:
                EventLogger.logEvent("click_feed_search_item_avatar");
                break;
        }
    }

    private void logCommentClick() {
        if (from == null) {
            return;
        }
        switch (from) {
            case Recommend:
                EventLogger.logEvent("click_feed_recommend_feed_item_comment");
                break;
            case Follow:
                EventLogger.logEvent("click_feed_follow_feed_item_comment");
                break;
            case Lastest:
                EventLogger.logEvent("click_feed_lastest_feed_item_comment");
                break;
            case Nearby:
                EventLogger.logEvent("click_feed_nearby_feed_item_comment");
                break;
            case Search:
                EventLogger.logEvent("click_feed_search_item_comment");
                break;
        }
    }

    private void logFollowClick() {
        if (from == null) {
            return;
        }
        switch (from) {
            case Recommend:
                EventLogger.logEvent("click_feed_recommend_feed_item_follow");
                break;
            case Follow:
                EventLogger.logEvent("click_feed_follow_feed_item_follow");
                break;
            case Lastest:
                EventLogger.logEvent("click_feed_lastest_feed_item_follow");
                break;
            case Nearby:
                EventLogger.logEvent("click_feed_nearby_feed_item_follow");
                break;
            case Search:
                EventLogger.logEvent("click_feed_search_item_follow");
                break;
        }
    }

    private void logItemClick() {
        if (from == null) {
            return;
        }
        switch (from) {
            case Recommend:
                EventLogger.logEvent("click_feed_recommend_feed_item");
                break;
            case Follow:
                EventLogger.logEvent("click_feed_follow_feed_item");
                break;
            case Lastest:
                EventLogger.logEvent("click_feed_lastest_feed_item");
                break;
            case Nearby:
                EventLogger.logEvent("click_feed_nearby_feed_item");
                break;
            case Search:
                EventLogger.logEvent("click_feed_search_item");
                break;
        }
    }

    private void logPraiseClick() {
        if (from == null) {
            return;
        }
        switch (from) {
            case Recommend:
                EventLogger.logEvent("click_feed_recommend_feed_item_praise");
                break;
            case Follow:
                EventLogger.logEvent("click_feed_follow_feed_item_praise");
                break;
            case Lastest:
                EventLogger.logEvent("click_feed_lastest_feed_item_praise");
                break;
            case Nearby:
                EventLogger.logEvent("click_feed_nearby_feed_item_praise");
                break;
            case Search:
                EventLogger.logEvent("click_feed_search_item_praise");
                break;
        }
    }

    private void logShareClick() {
        if (from == null) {
            return;
        }
        switch (from) {
            case Recommend:
                EventLogger.logEvent("click_feed_recommend_feed_item_share");
                break;
            case Follow:
                EventLogger.logEvent("click_feed_follow_feed_item_share");
                break;
            case Lastest:
                EventLogger.logEvent("click_feed_lastest_feed_item_share");
                break;
            case Nearby:
                EventLogger.logEvent("click_feed_nearby_feed_item_share");
                break;
            case Search:
                EventLogger.logEvent("click_feed_search_item_share");
                break;
        }
    }

    /**
     * Every row, post or ad, uses the same layout, so the view type is ignored.
     */
    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedViewHolder(parent, R.layout.feed_item_recommend);
    }

    /**
     * A user who is not logged in is sent to login and nothing is logged. The follow request needs
     * the cached state of the target user; without it no request is sent, but the click is still
     * logged.
     */
    private void followUser(long userId) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin((ControllerHost) AppManager.getInstance().getTopActivity(), null, 0);
            return;
        }
        final UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(userId);
        if (userStatBean != null) {
            final BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
            UserManager.getInstance().requestFollowUser(activity, userStatBean, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseObject) {
                    if (ResponseBean.isSuccess(responseObject)) {
                        // On success only a redraw is requested; the new followed state is read
                        // from the user-state cache on the next bind.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });

                    } else {
                        ViewUtil.showNetworkError(activity, responseObject);
                    }
                }
            });
        }

        logFollowClick();
    }

    /**
     * Toggles by the post's current flag: a praised post gets a cancel request, any other gets a
     * praise request. Each request redraws on success and shows a network error otherwise. The
     * click is logged as soon as a request is sent, before the result arrives.
     */
    private void praiseFeed(final FeedBean feedBean) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin((ControllerHost) AppManager.getInstance().getTopActivity(), null, 0);
            return;
        }

        final BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
        if (feedBean.isPraised()) {
            FeedManager.getInstance().requestCancelPraiseFeed(activity, feedBean, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseObject) {
                    if (ResponseBean.isSuccess(responseObject)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        ViewUtil.showNetworkError(activity, responseObject);
                    }
                }
            });
        } else {

            FeedManager.getInstance().requestPraiseFeed(activity, feedBean, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseObject) {
                    if (ResponseBean.isSuccess(responseObject)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });

                    } else {
                        ViewUtil.showNetworkError(activity, responseObject);
                    }
                }
            });
        }

        logPraiseClick();
    }

    /**
     * Needs no login. The author is read from the cache and may be null if it has not been fetched
     * yet.
     */
    private void showShare(final FeedBean feedBean) {
        BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
        UserBean user = UserManager.getInstance().getCachedUser(feedBean.getUserId());
        ShareBusiness.getInstance().showShareFeed(activity, feedBean, user);

        logShareClick();
    }

    /**
     * Requires login. A post with no comments opens the comment editor; any other count opens the
     * comment list.
     */
    private void startFeedComment(FeedBean feedBean) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin((ControllerHost) AppManager.getInstance().getTopActivity(), null, 0);
            return;
        }

        if (feedBean.getCommentCount() == 0) {
            FlowUtil.startFeedCommentEdit(AppManager.getInstance().getTopActivity(), feedBean.getId(), null, null);
        } else {
            FlowUtil.startFeedCommentList((ControllerHost) AppManager.getInstance().getTopActivity(), feedBean.getId(), null);
        }
        logCommentClick();
    }
}
