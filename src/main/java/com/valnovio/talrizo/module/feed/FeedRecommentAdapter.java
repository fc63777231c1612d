/*
 * Shows a scrolling list of feed posts mixed with advertisement rows, binding each row's author,
 * time, location, text, images and action counts, and sending taps to profile, comment, praise,
 * share, follow and detail screens. setFeeds drops deleted posts, starts background queries for
 * missing user profiles, user states, training histories and videos, then rebuildItems wraps posts
 * and advertisements into the items list that getCount and bindViewHolder read. Each successful
 * async reply posts notifyDataSetChanged to the main thread, so rows rebind from the now-filled
 * caches. Every tap handler also logs an analytics event whose key is chosen by feedType.
 */
package com.valnovio.talrizo.module.feed;

import androidx.recyclerview.widget.RecyclerView;
import com.talrizo.core.network.action.ActionTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ActivityHost;
import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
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
import com.talrizo.core.business.Callback;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.AccountManager;
import com.talrizo.core.business.moment.MomentManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.FeedBusiness;
import com.valnovio.talrizo.module.FeedNavigator;
import com.valnovio.talrizo.util.ActivityHelper;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are backed by the items list, not by feeds directly, so any change to feeds or
 * advertisements needs rebuildItems before the adapter count and bindings match it.
 */
public class FeedRecommentAdapter extends ViewHolderAdapter implements NotificationCenter.NotificationListener {
    // 拦截内容中@用户和话题的点击，返回true表示已处理
    public static interface MentionFilter{
        /**
         * Called from the content-text click callback for mention type 1; returning true stops
         * ActivityHelper.textExtraHandler from also handling the click.
         */
        boolean filterUser(long userId);
        /**
         * Called for mention type 2 with the tag text; returning false lets the default handler
         * run as well.
         */
        boolean filterTag(String tag);
    }

    @Override
    public int getCount() {
        // Counts wrapped items, so advertisement rows are included and posts skipped by
        // rebuildItems are not.
        return items.size();
    }

    /**
     * Every row inflates the same layout; viewType is ignored, so posts and advertisement rows
     * share one holder type and are told apart only during binding.
     */
    public XViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new XViewHolder(parent, R.layout.feed_item_recommend);
    }

    /**
     * Chooses the analytics key prefix in the track methods; Search keys use
     * "click_feed_search_item" without the "feed_item" part the other four carry.
     */
    enum FeedType {
        Recommend, Follow, Nearby, Lastest, Search
    }


    /**
     * Holds either a post alone, or an advertisement whose feed is filled from the moment cache
     * when cached and left null otherwise.
     */
    public static final class FeedListItem {
        public FeedBean feed;
        public Advertisement advertisement;
    }

    /**
     * Looks up every child view once in the constructor so binding only sets values and listeners.
     */
    static class XViewHolder extends ViewHolder {
        LazyLoadingImageView avatar;
        ImageView identifierIcon;
        TextView userName;
        TextView timeText;
        TextView locationText;
        TextView followButton;
        TextView contentText;
        View descContainer;
        View commentContainer;
        TextView commentCountText;
        View praiseContainer;
        TextView praiseCountText;
        View shareContainer;
        TextView shareCountText;
        View nameAndLocationContainer;
        View advMark;
        ViewGroup imagesContainer;

        View recommendContainer;
        View recommendMoreButton;
        ViewGroup recommendUserContainer;

        /**
         * The layout must contain commentContainer, praiseContainer and shareContainer, since
         * their count texts are looked up through them straight away and a missing container would
         * fail with a null dereference here.
         */
        public XViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);

            avatar = (LazyLoadingImageView) findViewById(R.id.avatar);
            identifierIcon = (ImageView) findViewById(R.id.userIdentifier);
            userName = (TextView) findViewById(R.id.userName);
            timeText = (TextView) findViewById(R.id.time);
            locationText = (TextView) findViewById(R.id.location);

            followButton = (TextView) findViewById(R.id.followButton);

            contentText = (TextView) findViewById(R.id.contentText);
            descContainer = findViewById(R.id.descContainer);

            commentContainer = findViewById(R.id.commentContainer);
            commentCountText = (TextView) commentContainer.findViewById(R.id.commentCount);

            praiseContainer = findViewById(R.id.praiseContainer);
            praiseCountText = (TextView) praiseContainer.findViewById(R.id.praiseCount);

            shareContainer = findViewById(R.id.shareContainer);
            shareCountText = (TextView) shareContainer.findViewById(R.id.shareCount);

            nameAndLocationContainer = findViewById(R.id.nameAndLocationContainer);

            advMark = findViewById(R.id.advMark);

            imagesContainer = (ViewGroup) findViewById(R.id.imagesContainer);


            recommendContainer = findViewById(R.id.recommendContainer);
            recommendMoreButton = findViewById(R.id.recommendMoreButton);
            recommendUserContainer = (ViewGroup) findViewById(R.id.recommendUserContainer);
        }
    }

    public FeedRecommentAdapter() {
        // On every "NOTIFICATION_SHARE" event onNotification rebinds all rows so share counts and
        // similar state are read again.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SHARE");
    }

    public FeedListItem getListItem(int position) {
        // Position must lie between 0 and items.size() - 1; ArrayList throws outside that range.
        return items.get(position);
    }

    public void removeFeed(long feedId) {
        // Walks backward so removing index i does not shift entries not yet checked; every post
        // with a matching id is removed, duplicates included.
        for (int i = this.feeds.size() - 1; i >= 0; i--) {
            FeedBean fb = this.feeds.get(i);
            if (fb.getId() == feedId) {
                this.feeds.remove(i);
            }
        }
        // items holds separate wrapper objects built from feeds, so without this rebuild the
        // removed post would still show.
        this.rebuildItems();
    }

    @Override
    public Object getItem(int i) {
        return getListItem(i);
    }

    /**
     * Picks the post for the row, fills author, time, location, follow state, content and counts
     * from caches, then handles the recommended-users block, description, images, advertisement
     * marking and the whole-row tap.
     */
    public void bindViewHolder(XViewHolder viewHolder, int position) {
        FeedBean feedBean = null;
        FeedListItem li = getListItem(position);
        if (li.feed != null) {
            feedBean = li.feed;
        } else if (li.advertisement != null && li.advertisement.getFeedId() != null) {
            // An advertisement row re-reads the moment cache on each bind, so a feed cached after
            // rebuildItems ran still appears once the row rebinds.
            feedBean = MomentManager.getInstance().getCachedFeed(li.advertisement.getFeedId());
        }

        if (feedBean != null) {
            // Only cached data is used; a missing profile or state leaves the name blank or the
            // follow button hidden until loadRelatedData's queries succeed and trigger a rebind.
            UserBean userBean = UserManager.getInstance().getCachedUser(feedBean.getUserId());
            UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(feedBean.getUserId());
            if (userBean != null) {
                viewHolder.avatar.setImageId(userBean.getAvatar(), "small2");
                viewHolder.userName.setText(userBean.getUsername());
            } else {
                viewHolder.avatar.setImageBitmap(null);
                viewHolder.userName.setText(null);
            }
            // Copied to a final local because the anonymous click listeners below capture it.
            final FeedBean feed = feedBean;
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackAvatarClick();
                    // The current activity is cast to ActivityHost, so this tap assumes the
                    // foreground activity implements that interface.
                    FeedNavigator.startUserProfile((ActivityHost) App.currentApp().getCurrentActivity(), feed.getUserId());
                }
            });

            ViewUtil.updateUserIdentifier(viewHolder.identifierIcon, userBean);
            // The name's color depends on the author's cached state, with the given fallback color
            // passed as the last argument.
            com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(viewHolder.userName, userStatBean, -12960693);

            viewHolder.timeText.setText(FormatUtil.formatTime(viewHolder.itemView.getContext(), feedBean.getCreateTime()));

            if (showDistance) {
                String dist = null;
                // A distance of zero or less leaves dist null, so the address is shown instead;
                // for example 25000 gives the over-10-km label, 350 goes through formatDistance,
                // and 0 falls back to getAddress.
                if (feedBean.getDistance() > 0) {
                    if (feedBean.getDistance() > 10000) {
                        dist = "大于10公里";
                    } else {
                        dist = FormatUtil.formatDistance(Math.max(1L, feedBean.getDistance()));
                    }
                }
                viewHolder.locationText.setText(dist == null || dist.trim().length() <= 0 ? feedBean.getAddress() : dist);
            } else {
                viewHolder.locationText.setText(feedBean.getAddress());
            }
            // Checks the text actually set, so an empty or null address with no distance hides the
            // location view.
            viewHolder.locationText.setVisibility(viewHolder.locationText.length() > 0 ? View.VISIBLE : View.GONE);

            // The button shows only for another user's post and only once that user's state is
            // cached, since the follow request in followUser needs the cached state object.
            viewHolder.followButton.setVisibility(feedBean.getUserId() != AccountManager.getInstance().getUser().getId() && userStatBean != null ? View.VISIBLE : View.GONE);
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    followUser(feed.getUserId());
                }
            });
            // After following, the button stays visible but disabled with the followed label, so a
            // second tap cannot send another follow request.
            viewHolder.followButton.setEnabled(!UserStatBean.isFollowed(userStatBean));
            viewHolder.followButton.setText(!UserStatBean.isFollowed(userStatBean) ? "+关注" : "已关注");

            // The callback runs when a mention or tag inside the text is tapped; the MentionFilter
            // gets the first chance, and only when it declines or is unset does the shared
            // textExtraHandler run.
            viewHolder.contentText.setText(ActivityHelper.buildFeedContent(feedBean, new Callback<TextExtra>() {
                @Override
                public void call(TextExtra textExtra) {
                    switch (textExtra.getType()) {
                        case 1:
                            MentionFilter listener = FeedRecommentAdapter.this.listener;
                            if(listener!=null&&listener.filterUser(textExtra.getUserId())){
                                return;
                            }
                            break;
                        case 2:
                            listener = FeedRecommentAdapter.this.listener;
                            if(listener!=null&&listener.filterTag(textExtra.getTag())){
                                return;
                            }
                            break;
                    }
                    ActivityHelper.textExtraHandler.call(textExtra);
                }
            }));
            // The text is built above either way; visibility alone hides it when the content is
            // null or only whitespace.
            viewHolder.contentText.setVisibility(feedBean.getContent() != null && feedBean.getContent().trim().length() > 0 ? View.VISIBLE : View.GONE);

            viewHolder.commentContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commentFeed(feed);
                }
            });
            // Zero or negative shows nothing, 1 to 999 show the number, and anything larger is
            // capped; for example 0 gives "", 42 gives "42", 1500 gives "999+".
            viewHolder.commentCountText.setText(feedBean.getCommentCount() <= 0 ? "" : (feedBean.getCommentCount() > 999 ? "999+" : ("" + feedBean.getCommentCount())));

            viewHolder.praiseContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    praiseFeed(feed);
                }
            });
            viewHolder.praiseCountText.setText(feedBean.getPraiseCount() <= 0 ? "" : (feedBean.getPraiseCount() > 999 ? "999+" : ("" + feedBean.getPraiseCount())));
            // Selected state drives the praised look of the container and matches the toggle
            // branch that praiseFeed takes.
            viewHolder.praiseContainer.setSelected(feedBean.isPraised());

            viewHolder.shareContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareFeed(feed);
                }
            });
            viewHolder.shareCountText.setText(feedBean.getShareCount() <= 0 ? "" : (feedBean.getShareCount() > 999 ? "999+" : ("" + feedBean.getShareCount())));
        } else {
            viewHolder.avatar.setImageId(null, "");
            viewHolder.userName.setText(null);
            viewHolder.locationText.setVisibility(View.GONE);
            viewHolder.timeText.setText(null);

            viewHolder.contentText.setVisibility(View.GONE);
            viewHolder.followButton.setVisibility(View.GONE);
            viewHolder.followButton.setOnClickListener(null);
            viewHolder.avatar.setOnClickListener(null);
            viewHolder.commentContainer.setOnClickListener(null);
            viewHolder.commentCountText.setText(null);
            viewHolder.praiseContainer.setOnClickListener(null);
            viewHolder.praiseCountText.setText(null);
            viewHolder.praiseContainer.setSelected(false);
            viewHolder.shareContainer.setOnClickListener(null);
            viewHolder.shareCountText.setText(null);
        }

        // 第5条下方展示未关注的推荐用户
        if (position == 4) {
            // Works on a copy so removing entries here leaves recommendUsers unchanged for later
            // binds and for loadRelatedData.
            List<RecommendUserBean> us = new ArrayList<RecommendUserBean>(recommendUsers);
            for (int i = us.size() - 1; i >= 0; i--) {
                RecommendUserBean ru = us.get(i);
                UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(ru.getUserId());
                // Users whose state is not cached yet are dropped along with followed ones, so the
                // block fills in only after queryUserStates has answered for them.
                if (userStatBean == null || UserStatBean.isFollowed(userStatBean)) {
                    us.remove(i);
                }
            }
            if (us.size() > 0) {
                viewHolder.recommendContainer.setVisibility(View.VISIBLE);

                // Fills as many slots as both lists allow; for example 2 remaining users and 3
                // child slots fill slots 0 and 1, and the next loop hides slot 2.
                for (int i = 0; i < us.size() && i < viewHolder.recommendUserContainer.getChildCount(); i++) {
                    View childView = viewHolder.recommendUserContainer.getChildAt(i);
                    LazyLoadingImageView recommendUserAvatar = (LazyLoadingImageView) childView.findViewById(R.id.recommendUserAvatar);
                    TextView recommendUserName = (TextView) childView.findViewById(R.id.recommendUserName);
                    TextView recommendUserDesc = (TextView) childView.findViewById(R.id.recommendUserDesc);
                    TextView recommendFollowButton = (TextView) childView.findViewById(R.id.recommendFollowButton);

                    final RecommendUserBean rub = us.get(i);
                    UserBean userBean = UserManager.getInstance().getCachedUser(rub.getUserId());
                    UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(rub.getUserId());

                    // A missing cached profile passes null, clearing any avatar left from a
                    // previous bind of this holder.
                    recommendUserAvatar.setImageIdMediumRound(userBean != null && userBean.getAvatar() != null ? userBean.getAvatar() : null);
                    recommendUserName.setText(userBean != null ? userBean.getUsername() : null);
                    recommendUserDesc.setText(rub.getReason());
                    com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(recommendUserName, userStatBean, -12960693);

                    // Same enabled and label rule as the post's own follow button, applied to each
                    // recommended user's cached state.
                    recommendFollowButton.setEnabled(!UserStatBean.isFollowed(userStatBean));
                    recommendFollowButton.setText(!UserStatBean.isFollowed(userStatBean) ? "+关注" : "已关注");

                    recommendUserAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FeedNavigator.startUserProfile(ActivityHelper.getActivityHost(v.getContext()), rub.getUserId());
                        }
                    });
                    // Goes through the same followUser path as the post button, so the login
                    // check, cached-state requirement and follow analytics event all apply.
                    recommendFollowButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            followUser(rub.getUserId());
                        }
                    });

                }
                // Starts right after the last filled slot and hides every slot left over,
                // releasing their view memory.
                for (int i = us.size(); i < viewHolder.recommendUserContainer.getChildCount(); i++) {
                    View childView = viewHolder.recommendUserContainer.getChildAt(i);
                    childView.setVisibility(View.GONE);
                    ViewUtil.clearViewMemory(childView);
                }

                // Opens the full recommended-users screen from whichever activity hosts the tapped
                // view.
                viewHolder.recommendMoreButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FeedNavigator.startRecommendUsers(ActivityHelper.getActivityHost(v.getContext()));
                    }
                });
            } else {
                // Shown only when at least one unfollowed, state-cached user remains after
                // filtering.
                viewHolder.recommendContainer.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(viewHolder.recommendContainer);
            }
        } else {
            viewHolder.recommendContainer.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(viewHolder.recommendContainer);
        }

        // Called with the possibly null feed, so the helper both fills and clears the description
        // for this holder.
        ViewUtil.setFeedDesc(viewHolder.descContainer, feedBean);

        final FeedBean feed = feedBean;
        // An image tap opens the image viewer only when a feed exists, but the item-click event is
        // logged either way.
        ViewUtil.setFeedImages(viewHolder.imagesContainer, feedBean, new BiCallback<String, Integer>() {

            @Override
            public void call(String src, Integer position) {
                if (feed != null) {
                    FeedNavigator.startFeedImage(viewHolder.itemView.getContext(), feed.getId(), src);
                }
                trackItemClick();
            }
        });

        if (li.advertisement != null) {
            // Runs on every bind of an advertisement row, including rebinds triggered by
            // notifyDataSetChanged from the async queries.
            AdvertisementManager.getInstance().uploadShow(li.advertisement);
            viewHolder.advMark.setVisibility(View.VISIBLE);
            // Advertisement rows swap the name-and-location block for the advertisement mark;
            // normal rows restore it, which matters for recycled holders.
            viewHolder.nameAndLocationContainer.setVisibility(View.GONE);
        } else {
            viewHolder.advMark.setVisibility(View.GONE);
            viewHolder.nameAndLocationContainer.setVisibility(View.VISIBLE);
        }

        // The whole-row tap opens post detail only when a feed was resolved, and it logs the
        // item-click event in both cases.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feed != null) {
                    FeedNavigator.startFeedDetail(v.getContext(), feed.getId());
                }
                trackItemClick();
            }
        });
    }

    /**
     * Logged-out users are sent to login and return early, so no comment event is logged for them;
     * otherwise a post with zero comments opens the comment input directly and any other opens the
     * comment list.
     */
    private void commentFeed(FeedBean feed) {
        if (!AccountManager.getInstance().isLogin()) {
            FeedNavigator.startLogin((ActivityHost) App.currentApp().getCurrentActivity(), (String) null, 0);
            return;
        } else {
            if (feed.getCommentCount() == 0) {
                FeedNavigator.startFeedCommentInput(App.currentApp().getCurrentActivity(), feed.getId(), null, null);
            } else {
                FeedNavigator.startFeedComments((ActivityHost) App.currentApp().getCurrentActivity(), feed.getId(), (Long) null);
            }
        }
        trackCommentClick();
    }

    /**
     * Set through setItemClickListener; while it is null, every track method logs nothing.
     */
    FeedType feedType;

    public void setItemClickListener(FeedType feedType) {
        this.feedType = feedType;
    }

    /**
     * Needs a logged-in user and the target's cached state; when the state is missing no request
     * is sent, yet the follow event is still logged. On success all rows rebind on the UI thread,
     * and on failure the error is shown in the activity captured when the request started.
     */
    private void followUser(long userId) {
        if (!AccountManager.getInstance().isLogin()) {
            FeedNavigator.startLogin((ActivityHost) App.currentApp().getCurrentActivity(), (String) null, 0);
            return;
        } else {
            UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(userId);
            if (userStatBean != null) {
                // The current activity is cast to BaseActivity and kept final so the callback can
                // show an error in it later.
                final BaseActivity activity = (BaseActivity) App.currentApp().getCurrentActivity();
                UserManager.getInstance().requestFollowUser(activity, userStatBean, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                        if (ResponseBean.isSuccess(responseBean)) {
                            // The request callback is not assumed to run on the main thread, so
                            // the rebind is moved there.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showRequestError(activity, responseBean);
                        }
                    }
                });
            }
        }
        trackFollowClick();
    }

    /**
     * Toggles praise using the post's current isPraised flag: praised posts get cancelPraise and
     * others get praise, with the same rebind-or-error handling for both. Logged-out users go to
     * login and no event is logged.
     */
    private void praiseFeed(FeedBean feed) {
        if (!AccountManager.getInstance().isLogin()) {
            FeedNavigator.startLogin((ActivityHost) App.currentApp().getCurrentActivity(), (String) null, 0);
            return;
        } else {
            final BaseActivity activity = (BaseActivity) App.currentApp().getCurrentActivity();
            if (feed.isPraised()) {
                MomentManager.getInstance().cancelPraise(activity, feed, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                        if (ResponseBean.isSuccess(responseBean)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showRequestError(activity, responseBean);
                        }
                    }
                });
            } else {
                MomentManager.getInstance().praise(activity, feed, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                        if (ResponseBean.isSuccess(responseBean)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showRequestError(activity, responseBean);
                        }
                    }
                });
            }
        }
        trackPraiseClick();
    }

    @Override
    public void onNotification(String eventName, Object info) {
        // The event name and info are ignored; any notification simply schedules a full rebind on
        // the main thread.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Gathers ids of post authors whose profile or state is not cached and training-history ids
     * not yet in the detail histories, sends one batched query per non-empty list, and rebinds
     * every row when a query succeeds. An author with several posts is added once per post.
     */
    private void loadRelatedData(List<FeedBean> moments) {
        if (moments != null && moments.size() > 0) {
            List<Long> uids = new ArrayList<Long>();
            List<Long> uids2 = new ArrayList<Long>();
            List<Long> uthids = new ArrayList<Long>();
            for (FeedBean feedBean : moments) {
                if (UserManager.getInstance().getCachedUser(feedBean.getUserId()) == null) {
                    uids.add(feedBean.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(feedBean.getUserId()) == null) {
                    uids2.add(feedBean.getUserId());
                }
                // A uthid of zero or less means the post has no training history, so nothing is
                // looked up for it.
                if (feedBean.getUthid() > 0 && TrainManager.getInstance().getTrainingHistories().getAllDetailHistories().get(feedBean.getUthid()) == null) {
                    uthids.add(feedBean.getUthid());
                }
            }

            // 附近模式下，推荐用户的资料也需要加载
            if (nearbyMode) {
                // Adds recommended users to the same lists so the block at position 4 can show
                // their names and pass the cached-state filter.
                for (RecommendUserBean ru : recommendUsers) {
                    if (UserManager.getInstance().getCachedUser(ru.getUserId()) == null) {
                        uids.add(ru.getUserId());
                    }
                    if (UserManager.getInstance().getCachedUserState(ru.getUserId()) == null) {
                        uids2.add(ru.getUserId());
                    }
                }
                // The profile query for uids is sent only inside this nearbyMode branch.
                if (uids.size() > 0) {
                    UserManager.getInstance().queryUsers(App.currentApp().getApplicationContext(), uids, new ActionTask.ResultCallback<UsersResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UsersResponseBean usersResponseBean) {
                            if (ResponseBean.isSuccess(usersResponseBean)) {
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

            // States are queried in every mode; the follow buttons and the recommended-user filter
            // both depend on these cached states.
            if (uids2.size() > 0) {
                UserManager.getInstance().queryUserStates(App.currentApp().getApplicationContext(), uids2, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserStatsResponseBean userStatsResponseBean) {
                        if (ResponseBean.isSuccess(userStatsResponseBean)) {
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
            if (uthids.size() > 0) {
                TrainManager.getInstance().queryTrainingHistories(App.currentApp().getApplicationContext(), uthids, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserTrainingHistoryPageResponseBean responseBean) {
                        if (ResponseBean.isSuccess(responseBean)) {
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
        // Runs for every call, including null or empty input, because loadVideos does its own null
        // check.
        loadVideos(moments);
    }

    /**
     * Has no login check and passes the cached author, which may be null when the profile has not
     * loaded.
     */
    private void shareFeed(FeedBean feed) {
        BaseActivity activity = (BaseActivity) App.currentApp().getCurrentActivity();
        UserBean userBean = UserManager.getInstance().getCachedUser(feed.getUserId());
        FeedBusiness.getInstance().shareFeed(activity, feed, userBean);
        trackShareClick();
    }

    /**
     * Maps feedType to one event key and logs it; a null feedType logs nothing. The five track
     * methods below follow this same pattern and differ only in the key suffix.
     */
    private void trackPraiseClick() {
        String key = null;
        if (feedType != null) {
            switch (feedType) {
                case Recommend:
                    key = "click_feed_recommend_feed_item_praise";
                    break;
                case Follow:
                    key = "click_feed_follow_feed_item_praise";
                    break;
                case Nearby:
                    key = "click_feed_nearby_feed_item_praise";
                    break;
                case Lastest:
                    key = "click_feed_lastest_feed_item_praise";
                    break;
                case Search:
                    key = "click_feed_search_item_praise";
                    break;
            }
            if (key == null) {
                return;
            }
            EventLogger.logEvent(key);
        }
    }

    /**
     * Called by followUser even when no request was sent because the state was not cached.
     */
    private void trackFollowClick() {
        String key = null;
        if (feedType != null) {
            switch (feedType) {
                case Recommend:
                    key = "click_feed_recommend_feed_item_follow";
                    break;
                case Follow:
                    key = "click_feed_follow_feed_item_follow";
                    break;
                case Nearby:
                    key = "click_feed_nearby_feed_item_follow";
                    break;
                case Lastest:
                    key = "click_feed_lastest_feed_item_follow";
                    break;
                case Search:
                    key = "click_feed_search_item_follow";
                    break;
            }
            if (key == null) {
                return;
            }
            EventLogger.logEvent(key);
        }
    }

    /**
     * Reached only for logged-in users because commentFeed returns before calling it otherwise.
     */
    private void trackCommentClick() {
        String key = null;
        if (feedType != null) {
            switch (feedType) {
                case Recommend:
                    key = "click_feed_recommend_feed_item_comment";
                    break;
                case Follow:
                    key = "click_feed_follow_feed_item_comment";
                    break;
                case Nearby:
                    key = "click_feed_nearby_feed_item_comment";
                    break;
                case Lastest:
                    key = "click_feed_lastest_feed_item_comment";
                    break;
                case Search:
                    key = "click_feed_search_item_comment";
                    break;
            }
            if (key == null) {
                return;
            }
            EventLogger.logEvent(key);
        }
    }

    /**
     * Called from the post's author avatar tap; taps on recommended users' avatars do not log this
     * event.
     */
    private void trackAvatarClick() {
        String key = null;
        if (feedType != null) {
            switch (feedType) {
                case Recommend:
                    key = "click_feed_recommend_feed_item_avatar";
                    break;
                case Follow:
                    key = "click_feed_follow_feed_item_avatar";
                    break;
                case Nearby:
                    key = "click_feed_nearby_feed_item_avatar";
                    break;
                case Lastest:
                    key = "click_feed_lastest_feed_item_avatar";
                    break;
                case Search:
                    key = "click_feed_search_item_avatar";
                    break;
            }
            if (key == null) {
                return;
            }
            EventLogger.logEvent(key);
        }
    }

    /**
     * Shared by the whole-row tap and the image tap, so both count as the same item-click event.
     */
    private void trackItemClick() {
        String key = null;
        if (feedType != null) {
            switch (feedType) {
                case Recommend:
                    key = "click_feed_recommend_feed_item";
                    break;
                case Follow:
                    key = "click_feed_follow_feed_item";
                    break;
                case Nearby:
                    key = "click_feed_nearby_feed_item";
                    break;
                case Lastest:
                    key = "click_feed_lastest_feed_item";
                    break;
                case Search:
                    key = "click_feed_search_item";
                    break;
            }
            if (key == null) {
                return;
            }
            EventLogger.logEvent(key);
        }
    }

    /**
     * Called after every shareFeed call; shareFeed has no login gate, so this logs for any user.
     */
    private void trackShareClick() {
        String key = null;
        if (feedType != null) {
            switch (feedType) {
                case Recommend:
                    key = "click_feed_recommend_feed_item_share";
                    break;
                case Follow:
                    key = "click_feed_follow_feed_item_share";
                    break;
                case Nearby:
                    key = "click_feed_nearby_feed_item_share";
                    break;
                case Lastest:
                    key = "click_feed_lastest_feed_item_share";
                    break;
                case Search:
                    key = "click_feed_search_item_share";
                    break;
            }
            if (key == null) {
                return;
            }
            EventLogger.logEvent(key);
        }
    }

    /**
     * Order matters: feeds is cleared and refilled before loadRelatedData and loadNearbyUsers read
     * it, and rebuildItems runs last so the first bind sees the new list while the async queries
     * are still pending.
     */
    public void setFeeds(List<FeedBean> feeds) {
        pageCount = 0;
        this.feeds.clear();
        if (feeds != null) {
            for (FeedBean feedBean : feeds) {
                // Only posts whose getDeleted() is exactly 1 are dropped here; a null input list
                // leaves feeds empty.
                if (feedBean.getDeleted() != 1) {
                    this.feeds.add(feedBean);
                }
            }
        }
        this.loadRelatedData(this.feeds);
        this.loadNearbyUsers();

        this.rebuildItems();
    }

    /**
     * Takes effect only for calls made afterwards, so it must be set before setFeeds for nearby
     * users to be loaded.
     */
    public void setNearbyMode(boolean nearbyMode) {
        this.nearbyMode = nearbyMode;
    }

    private void loadNearbyUsers() {
        // Queries only while the list is empty, so a later setFeeds leaves already loaded users
        // unchanged.
        if (nearbyMode && recommendUsers.size() == 0) {
            UserManager.getInstance().queryNearbyRecommendUsers(App.currentApp().getApplicationContext(), null, new ActionTask.ResultCallback<RecommandNearbyUserListResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final RecommandNearbyUserListResponseBean recommandNearbyUserListResponseBean) {
                    if (ResponseBean.isSuccess(recommandNearbyUserListResponseBean)) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                // Appended on the main thread, then rows rebind, and
                                // loadRelatedData runs again so profiles and states of the newly
                                // added users get fetched; that second run also queries videos
                                // again.
                                recommendUsers.addAll(recommandNearbyUserListResponseBean.getRecommendUsers());
                                notifyDataSetChanged();
                                loadRelatedData(feeds);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * A videoId of 0 means the post has no video; all other ids go into one batched query.
     */
    private void loadVideos(List<FeedBean> feeds2) {
        if (feeds2 != null) {
            List<Integer> vids = new ArrayList<Integer>();
            for (FeedBean fb : feeds2) {
                if (fb.getVideoId() != 0) {
                    vids.add(Integer.valueOf(fb.getVideoId()));
                }
            }
            if (vids.size() > 0) {
                VideoManager.getInstance().queryVideos(App.currentApp().getApplicationContext(), vids, new ActionTask.DualResultCallback<VideosResponseBean, Boolean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, VideosResponseBean resp, Boolean needUpdate) {
                        // The rebind depends only on the second result flag, not on the response's
                        // success, and a null flag counts as false.
                        if (needUpdate != null && needUpdate) {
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
     * Posts left after setFeeds and removeFeed; rebuildItems wraps them into items.
     */
    List<FeedBean> feeds = new ArrayList<FeedBean>();
    /**
     * Each entry becomes an advertisement item in rebuildItems.
     */
    List<Advertisement> advertisements = new ArrayList<Advertisement>();

    /**
     * The list the adapter actually shows; rebuilt from scratch on each rebuildItems call.
     */
    List<FeedListItem> items = new ArrayList<FeedListItem>();
    /**
     * Passed unchanged to AdvManager.mergeAdvItems together with advInterval when advertisement
     * items are merged.
     */
    private int advStart = 1;
    private int advInterval = 10;
    /**
     * Filled once by loadNearbyUsers; binding position 4 filters a copy of it.
     */
    List<RecommendUserBean> recommendUsers = new ArrayList<RecommendUserBean>();
    private boolean nearbyMode;
    /**
     * When true, bindViewHolder prefers a formatted distance over the address.
     */
    private boolean showDistance;
    /**
     * Reset to 0 by setFeeds.
     */
    private int pageCount;
    /**
     * Optional MentionFilter consulted before default mention handling; null means every mention
     * uses the default handler.
     */
    MentionFilter listener;

    public long getLastFeedId() {
        // Reads feeds, not items, so advertisement rows never affect it; returns 0 when no posts
        // are loaded.
        return feeds.size() > 0 ? feeds.get(feeds.size() - 1).getId() : 0;
    }

    public void rebuildItems() {
        items.clear();
        for (final FeedBean feed : this.feeds) {
            // Posts come from setFeeds already filtered by getDeleted() != 1, but
            // FeedBean.isDeleted is checked again here on every rebuild.
            if (!FeedBean.isDeleted(feed)) {
                FeedListItem item = new FeedListItem();
                item.feed = feed;
                items.add(item);
            }
        }
        if (this.advertisements != null) {
            List<FeedListItem> itemsForAdvs = new ArrayList<FeedListItem>();
            for (final Advertisement adv : this.advertisements) {
                FeedListItem advItem = new FeedListItem();
                advItem.advertisement = adv;
                // An advertisement without a feed id, or whose feed is not cached yet, gets a null
                // feed; bindViewHolder looks the cache up again later.
                advItem.feed = adv.getFeedId() == null ? null : MomentManager.getInstance().getCachedFeed(adv.getFeedId());
                itemsForAdvs.add(advItem);
            }
            // The final true is passed as given, and the merge modifies items in place.
            AdvManager.mergeAdvItems(items, itemsForAdvs, advStart, advInterval, true);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Forwards to the typed binding method; every holder comes from createViewHolder, so the
        // cast to XViewHolder holds.
        bindViewHolder((XViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is the view type despite its name, and createViewHolder ignores it.
        return createViewHolder(parent, position);
    }
}
