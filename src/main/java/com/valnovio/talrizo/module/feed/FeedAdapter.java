/*
 * Turns front feeds, paged feeds and advertisements into one flat list of FeedItem rows, and binds
 * each row to the feed_item layout. Most setters change a backing list or a display flag and then
 * call rebuildItems, which rebuilds items from scratch; getRowCount, getItem and onBindViewHolder
 * read only items. Setting or adding feeds also starts background fetches for users, user states,
 * training histories and videos that are not cached yet. Each successful fetch posts
 * notifyDataSetChanged, so rows rebind from the refreshed caches. Taps on the avatar, follow,
 * comment, praise, share and the row itself start a flow or a request, and log an event whose name
 * is chosen by the FeedSource.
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
import com.talrizo.core.ui.textview.spannable.SpannableLinkMovementMethod;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ContentTextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The adapter is also a NotificationCenter listener, and any notification it receives repaints
 * every row rather than changing any list.
 */
public class FeedAdapter extends ItemAdapter<FeedAdapter.ViewHolder> implements NotificationCenter.NotificationListener {
    /**
     * Holds the page number passed to the page-taking setFeeds and addFeeds overloads; the plain
     * setFeeds resets it to 0.
     */
    private int pageIndex;
    /**
     * Chooses which event name each log method sends; while it is null, no click events are logged
     * at all.
     */
    FeedSource source;

    public enum FeedSource {Recommend, Follow, Nearby, Lastest, Search, TagDetail}

    /**
     * Rows that go before the paged feeds. setFrontHints replaces the whole list, and deleted
     * entries are skipped only later, in rebuildItems.
     */
    List<FeedBean> frontFeeds = new ArrayList<FeedBean>();
    /**
     * Paged feeds in arrival order. Entries whose deleted flag is 1 are dropped on insert, and
     * getFirstFeedId and getLastFeedId read the two ends of this list.
     */
    List<FeedBean> feeds = new ArrayList<FeedBean>();
    /**
     * Only grows, through addAdvs. getAdvs hands out this same list, so a caller's changes show up
     * at the next rebuildItems.
     */
    List<Advertisement> advs = new ArrayList<>();

    /**
     * Derived list that backs the rows; only rebuildItems writes it, so every change to the source
     * lists must be followed by a rebuild.
     */
    List<FeedItem> items = new ArrayList<FeedItem>();

    /**
     * Default start position and spacing for advertisements, passed to insertAdvList; setAdvConfig
     * replaces them only with positive values.
     */
    private int advFirstPosition = 1;
    private int advInterval = 10;
    /**
     * When false, the follow button is hidden for users the viewer already follows. When true it
     * stays visible but disabled, as set in onBindViewHolder.
     */
    private boolean followedButtonShown = true;

    /**
     * A feed row has feed set and advertisement null. An ad row has advertisement set, and feed
     * holds the cached feed for the ad's feed id, or null if none was cached.
     */
    public static final class FeedItem {
        public FeedBean feed;
        public Advertisement advertisement;
    }

    /**
     * Registers for the share notification once per adapter; onNotification then repaints all
     * rows.
     */
    public FeedAdapter() {
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SHARE");
    }

    /**
     * Lets the host take over link taps in the content text. Returning true consumes the tap, and
     * the default ContentTextUtil handling is skipped.
     */
    public interface PreHandleListener {
        boolean preHandleAtUserClicked(long userId);

        boolean preHandleTagClicked(String tag);
    }

    /**
     * The value returned here becomes the row's onLongClick result, so true marks the long press
     * as consumed.
     */
    public interface LongClickListener {
        boolean onFeedItemLongClicked(FeedBean feed);
    }

    LongClickListener longClickListener;
    PreHandleListener preHandleListener;

    public void setListener(PreHandleListener listener) {
        this.preHandleListener = listener;
    }

    /**
     * Collects each nonzero video id and sends them all in one fetchVideos request. A null list
     * does nothing, and a list without videos sends no request.
     */
    private void checkVideo(List<FeedBean> feedList) {
        if (feedList != null) {
            ArrayList videoIds = new ArrayList();
            Iterator iterator = feedList.iterator();

            while (iterator.hasNext()) {
                FeedBean feed = (FeedBean) iterator.next();
                if (feed.getVideoId() != 0) {
                    videoIds.add(feed.getVideoId());
                }
            }

            if (videoIds.size() > 0) {
                VideoManager.getInstance().fetchVideos(AppManager.getInstance().getAppContext(), videoIds, new ActionTask.DualResultCallback<VideosResponseBean, Boolean>() {
                    public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean bean, Boolean changed) {
                        // The second result may be null, so only an explicit true schedules a
                        // repaint; an unchanged result leaves the rows as they are.
                        if (changed != null && changed) {
                            MainThreadUtil.post(new Runnable() {
                                public void run() {
                                    FeedAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }

                    }
                });
            }
        }

    }

    /**
     * If the user is not logged in, this only opens login. Otherwise it needs the author's cached
     * user state to send the follow request, and it logs the follow click even when no state is
     * cached.
     */
    private void followUser(long userId) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            // Casts the current top activity to ControllerHost; login starts with a null second
            // argument and 0.
            FlowUtil.startLogin((ControllerHost) AppManager.getInstance().getTopActivity(), null, 0);
        } else {
            final UserStatBean userState = UserManager.getInstance().getCachedUserState(userId);
            if (userState != null) {
                final BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
                // On success the rows repaint from the updated state. On failure the error is
                // shown in the activity that was on top when the request was sent.
                UserManager.getInstance().requestFollowUser(activity, userState, new ActionTask.ResultCallback<ResponseBean>() {
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                        if (ResponseBean.isSuccess(bean)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                public void run() {
                                    FeedAdapter.this.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(activity, bean);
                        }

                    }
                });
            }

            this.logFollowClick();
        }
    }

    // Loads users, user states, training histories and videos that are not cached yet
    private void prefetchFeedData() {
        // Front feeds and paged feeds are scanned together, so a prefetch also covers hint rows
        // already on screen.
        final ArrayList allFeeds = new ArrayList();
        if (this.frontFeeds != null) {
            allFeeds.addAll(this.frontFeeds);
        }

        if (this.feeds != null) {
            allFeeds.addAll(this.feeds);
        }

        if (allFeeds.size() > 0) {
            ArrayList userIds = new ArrayList();
            ArrayList userStateIds = new ArrayList();
            ArrayList historyIds = new ArrayList();
            Iterator iterator = allFeeds.iterator();

            while (iterator.hasNext()) {
                FeedBean feed = (FeedBean) iterator.next();
                // Each id is checked against the cache one feed at a time. An author with several
                // feeds is added once per feed, because the id lists are not deduplicated.
                if (UserManager.getInstance().getCachedUser(feed.getUserId()) == null) {
                    userIds.add(feed.getUserId());
                }

                if (UserManager.getInstance().getCachedUserState(feed.getUserId()) == null) {
                    userStateIds.add(feed.getUserId());
                }

                // Only positive history ids are checked, and they are looked up in the map of all
                // detail histories held by the history cache.
                if (feed.getUthid() > 0L && (TrainManager.getInstance().getHistoryCache().getAllDetailHistories()).get(feed.getUthid()) == null) {
                    historyIds.add(feed.getUthid());
                }
            }

            // The three queries run independently. Each one repaints every row only on success,
            // and a failed query leaves the placeholders in place.
            if (userIds.size() > 0) {
                UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean bean) {
                        if (ResponseBean.isSuccess(bean)) {
                            MainThreadUtil.post(new Runnable() {
                                public void run() {
                                    FeedAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }

                    }
                });
            }

            if (userStateIds.size() > 0) {
                UserManager.getInstance().queryUserStates(AppManager.getInstance().getAppContext(), userStateIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean bean) {
                        if (ResponseBean.isSuccess(bean)) {
                            MainThreadUtil.post(new Runnable() {
                                public void run() {
                                    FeedAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }

                    }
                });
            }

            if (historyIds.size() > 0) {
                TrainManager.getInstance().queryUserTrainingHistoriesById(AppManager.getInstance().getAppContext(), historyIds, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean bean) {
                        if (ResponseBean.isSuccess(bean)) {
                            MainThreadUtil.post(new Runnable() {
                                public void run() {
                                    FeedAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }

                    }
                });
            }
        }

        // Runs even when allFeeds is empty; checkVideo then finds no ids and sends nothing.
        this.checkVideo(allFeeds);
    }

    /**
     * Every log method below follows this pattern: one event name per FeedSource value, and
     * nothing is logged while source is null.
     */
    private void logAvatarClick() {
        if (this.source != null) {
            switch (this.source) {
                case Search:
                    EventLogger.logEvent("click_feed_search_item_avatar");
                    return;
                case TagDetail:
                    EventLogger.logEvent("click_tag_detail_item_avatar");
                    return;
                case Nearby:
                    EventLogger.logEvent("click_feed_nearby_feed_item_avatar");
                    return;
                case Recommend:
                    EventLogger.logEvent("click_feed_recommend_feed_item_avatar");
                    return;
                case Follow:
                    EventLogger.logEvent("click_feed_follow_feed_item_avatar");
                    return;
                case Lastest:
                    EventLogger.logEvent("click_feed_lastest_feed_item_avatar");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sends the comment-tap event for the current source; startFeedComment calls it after login
     * has been checked.
     */
    private void logCommentClick() {
        if (this.source != null) {
            switch (this.source) {
                case Search:
                    EventLogger.logEvent("click_feed_search_item_comment");
                    return;
                case TagDetail:
                    EventLogger.logEvent("click_tag_detail_item_comment");
                    return;
                case Nearby:
                    EventLogger.logEvent("click_feed_nearby_feed_item_comment");
                    return;
                case Recommend:
                    EventLogger.logEvent("click_feed_recommend_feed_item_comment");
                    return;
                case Follow:
                    EventLogger.logEvent("click_feed_follow_feed_item_comment");
                    return;
                case Lastest:
                    EventLogger.logEvent("click_feed_lastest_feed_item_comment");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sends the follow-tap event; followUser calls it only for logged-in users.
     */
    private void logFollowClick() {
        if (this.source != null) {
            switch (this.source) {
                case Search:
                    EventLogger.logEvent("click_feed_search_item_follow");
                    return;
                case TagDetail:
                    EventLogger.logEvent("click_tag_detail_item_follow");
                    return;
                case Nearby:
                    EventLogger.logEvent("click_feed_nearby_feed_item_follow");
                    return;
                case Recommend:
                    EventLogger.logEvent("click_feed_recommend_feed_item_follow");
                    return;
                case Follow:
                    EventLogger.logEvent("click_feed_follow_feed_item_follow");
                    return;
                case Lastest:
                    EventLogger.logEvent("click_feed_lastest_feed_item_follow");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Toggles the praise: a feed that is already praised gets the cancel request, any other feed
     * gets the praise request. A user who is not logged in is sent to login instead.
     */
    private void praiseFeed(final FeedBean feed) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin((ControllerHost) AppManager.getInstance().getTopActivity(), null, 0);
        } else {
            final BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
            if (feed.isPraised()) {
                FeedManager.getInstance().requestCancelPraiseFeed(activity, feed, new ActionTask.ResultCallback<ResponseBean>() {
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                        // Success repaints the rows so the praise count and selected state are
                        // read again from the feed; failure shows the network error.
                        if (ResponseBean.isSuccess(bean)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                public void run() {
                                    FeedAdapter.this.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(activity, bean);
                        }

                    }
                });
            } else {
                FeedManager.getInstance().requestPraiseFeed(activity, feed, new ActionTask.ResultCallback<ResponseBean>() {
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                        if (ResponseBean.isSuccess(bean)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                public void run() {
                                    FeedAdapter.this.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(activity, bean);
                        }

                    }
                });
            }

            // Logged once the request is sent, before its result is known.
            this.logPraiseClick();
        }
    }

    /**
     * Sends the row-tap event; it is used both for taps on the row and for taps on a photo.
     */
    private void logItemClick() {
        if (this.source != null) {
            switch (this.source) {
                case Search:
                    EventLogger.logEvent("click_feed_search_item");
                    return;
                case TagDetail:
                    EventLogger.logEvent("click_tag_detail_item");
                    return;
                case Nearby:
                    EventLogger.logEvent("click_feed_nearby_feed_item");
                    return;
                case Recommend:
                    EventLogger.logEvent("click_feed_recommend_feed_item");
                    return;
                case Follow:
                    EventLogger.logEvent("click_feed_follow_feed_item");
                    return;
                case Lastest:
                    EventLogger.logEvent("click_feed_lastest_feed_item");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sends the praise-tap event; praiseFeed calls it after sending either request.
     */
    private void logPraiseClick() {
        if (this.source != null) {
            switch (this.source) {
                case Search:
                    EventLogger.logEvent("click_feed_search_item_praise");
                    return;
                case TagDetail:
                    EventLogger.logEvent("click_tag_detail_item_praise");
                    return;
                case Nearby:
                    EventLogger.logEvent("click_feed_nearby_feed_item_praise");
                    return;
                case Recommend:
                    EventLogger.logEvent("click_feed_recommend_feed_item_praise");
                    return;
                case Follow:
                    EventLogger.logEvent("click_feed_follow_feed_item_praise");
                    return;
                case Lastest:
                    EventLogger.logEvent("click_feed_lastest_feed_item_praise");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sends the share-tap event; showShare calls it after opening the share UI.
     */
    private void logShareClick() {
        if (this.source != null) {
            switch (this.source) {
                case Search:
                    EventLogger.logEvent("click_feed_search_item_share");
                    return;
                case TagDetail:
                    EventLogger.logEvent("click_tag_detail_item_share");
                    return;
                case Nearby:
                    EventLogger.logEvent("click_feed_nearby_feed_item_share");
                    return;
                case Recommend:
                    EventLogger.logEvent("click_feed_recommend_feed_item_share");
                    return;
                case Follow:
                    EventLogger.logEvent("click_feed_follow_feed_item_share");
                    return;
                case Lastest:
                    EventLogger.logEvent("click_feed_lastest_feed_item_share");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Opens sharing without a login check. The author comes from the cache and is passed as null
     * if they have not been fetched yet.
     */
    private void showShare(final FeedBean feed) {
        BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
        UserBean user = UserManager.getInstance().getCachedUser(feed.getUserId());
        ShareBusiness.getInstance().showShareFeed(activity, feed, user);
        this.logShareClick();
    }

    /**
     * A feed with zero comments goes straight to the comment editor; any other count opens the
     * comment list.
     */
    private void startFeedComment(FeedBean feed) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin((ControllerHost) AppManager.getInstance().getTopActivity(), null, 0);
        } else {
            if (feed.getCommentCount() == 0L) {
                FlowUtil.startFeedCommentEdit(AppManager.getInstance().getTopActivity(), feed.getId(), null, null);
            } else {
                FlowUtil.startFeedCommentList((ControllerHost) AppManager.getInstance().getTopActivity(), feed.getId(), null);
            }

            this.logCommentClick();
        }
    }

    /**
     * A null list adds nothing but still rebuilds the rows.
     */
    public void addAdvs(List<Advertisement> advList) {
        if (advList != null) {
            this.advs.addAll(advList);
        }

        this.rebuildItems();
    }

    /**
     * Appends feeds without checking ids, so a repeated feed stays in feeds; rebuildItems keeps
     * only the first row for each id.
     */
    public void addFeeds(List<FeedBean> feedList) {
        if (feedList != null) {
            Iterator iterator = feedList.iterator();

            while (iterator.hasNext()) {
                FeedBean feed = (FeedBean) iterator.next();
                if (feed.getDeleted() != 1) {
                    this.feeds.add(feed);
                }
            }
        }

        // The prefetch scans every feed, not just the new ones, and it comes before the rebuild so
        // requests start as soon as possible.
        this.prefetchFeedData();
        this.rebuildItems();
    }

    @Override
    public int getRowCount() {
        return this.items.size();
    }

    public List<Advertisement> getAdvs() {
        return this.advs;
    }

    /**
     * Returns 0 when there are no paged feeds; front feeds and advertisements are never
     * considered.
     */
    public long getFirstFeedId() {
        return this.feeds.size() > 0 ? this.feeds.get(0).getId() : 0L;
    }

    /**
     * Also 0 when empty, so callers can't tell an empty list from a feed whose id is 0.
     */
    public long getLastFeedId() {
        return this.feeds.size() > 0 ? this.feeds.get(this.feeds.size() - 1).getId() : 0L;
    }

    /**
     * Ignores the name and the data; every notification repaints all rows on the main thread.
     */
    @Override
    public void onNotification(String name, Object data) {
        MainThreadUtil.post(new Runnable() {
            public void run() {
                FeedAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes the first entry equal to bean, by the list's equals rule, and then rebuilds.
     */
    public void removeFeed(FeedBean bean) {
        this.feeds.remove(bean);
        this.rebuildItems();
    }

    /**
     * Removes every feed with this id. Walking backwards keeps the indices not yet visited in
     * place after each removal.
     */
    public void removeFeed(long feedId) {
        for (int i = this.feeds.size() - 1; i >= 0; --i) {
            if (this.feeds.get(i).getId() == feedId) {
                this.feeds.remove(i);
            }
        }

        this.rebuildItems();
    }

    /**
     * Values of 0 or less keep the current setting. For example, setAdvConfig(0, 5) keeps the
     * first position at 1 and sets the interval to 5.
     */
    public void setAdvConfig(int firstPosition, int interval) {
        if (firstPosition > 0) {
            this.advFirstPosition = firstPosition;
        }

        if (interval > 0) {
            this.advInterval = interval;
        }

        this.rebuildItems();
    }

    /**
     * The page is stored after the add, so pageIndex stays at its old value while the prefetch and
     * rebuild run.
     */
    public void addFeeds(List<FeedBean> feedList, int page) {
        this.addFeeds(feedList);
        this.pageIndex = page;
    }

    /**
     * Replaces the paged feeds, resets pageIndex to 0 and drops deleted entries; front feeds and
     * advertisements are kept.
     */
    public void setFeeds(List<FeedBean> feedList) {
        this.pageIndex = 0;
        this.feeds.clear();
        if (feedList != null) {
            Iterator iterator = feedList.iterator();

            while (iterator.hasNext()) {
                FeedBean feed = (FeedBean) iterator.next();
                if (feed.getDeleted() != 1) {
                    this.feeds.add(feed);
                }
            }
        }

        this.prefetchFeedData();
        this.rebuildItems();
    }

    /**
     * Sets the page after the reset done by setFeeds, and then rebuilds the rows.
     */
    public void setFeeds(List<FeedBean> feedList, int page) {
        this.setFeeds(feedList);
        this.pageIndex = page;
        this.rebuildItems();
    }

    /**
     * Changes only how the follow button looks; the rebuild is followed by no repaint here.
     */
    public void setFollowButtonFollowedShow(boolean show) {
        this.followedButtonShown = show;
        this.rebuildItems();
    }

    /**
     * Changes the logging source; row order is not affected.
     */
    public void setFrom(FeedSource from) {
        this.source = from;
        this.rebuildItems();
    }

    /**
     * Copies the hints into frontFeeds without filtering them; deleted hints are skipped when the
     * rows are rebuilt.
     */
    public void setFrontHints(List<FeedBean> hints) {
        this.frontFeeds.clear();
        if (hints != null) {
            this.frontFeeds.addAll(hints);
        }

        this.rebuildItems();
    }

    public void setOnLongClickListener(LongClickListener listener) {
        this.longClickListener = listener;
    }

    private boolean showDistance;

    /**
     * When true, the location text shows the feed's distance and falls back to its address.
     */
    public void setShowDistance(boolean show) {
        this.showDistance = show;
        this.rebuildItems();
    }

    // Front feeds first, then feeds without duplicate ids, then advertisements inserted between them
    public void rebuildItems() {
        // For example, front [A id 1] with feeds [B id 1, C id 2] gives rows A, C. B is dropped
        // because id 1 was already added, so front feeds win over paged feeds.
        this.items.clear();
        Set addedIds = new HashSet();
        Iterator feedIterator = this.frontFeeds.iterator();

        FeedItem item;
        while (feedIterator.hasNext()) {
            FeedBean frontFeed = (FeedBean) feedIterator.next();
            // The same id filter also removes repeats inside frontFeeds itself.
            if (!FeedBean.isDeleted(frontFeed) && !addedIds.contains(frontFeed.getId())) {
                item = new FeedItem();
                item.feed = frontFeed;
                this.items.add(item);
                addedIds.add(item.feed.getId());
            }
        }

        feedIterator = this.feeds.iterator();

        while (feedIterator.hasNext()) {
            FeedBean feed = (FeedBean) feedIterator.next();
            if (!FeedBean.isDeleted(feed) && !addedIds.contains(feed.getId())) {
                item = new FeedItem();
                item.feed = feed;
                this.items.add(item);
                addedIds.add(item.feed.getId());
            }
        }

        if (this.advs != null) {
            ArrayList advItems = new ArrayList();
            Iterator advIterator = this.advs.iterator();

            while (advIterator.hasNext()) {
                Advertisement advertisement = (Advertisement) advIterator.next();
                FeedItem advItem = new FeedItem();
                advItem.advertisement = advertisement;
                // The ad's feed is read from the cache at rebuild time and may be null.
                // onBindViewHolder looks it up again for that case.
                advItem.feed = advertisement.getFeedId() != null ? FeedManager.getInstance().getCachedFeed(advertisement.getFeedId()) : null;
                advItems.add(advItem);
            }

            // Ad rows are spliced into items using the configured first position and interval,
            // after all feed rows are in place.
            AdvertisementManager.insertAdvList(this.items, advItems, this.advFirstPosition, this.advInterval, true);
        }
    }

    @Override
    public FeedItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FeedItem item = this.getItem(position);
        FeedBean feed = item.feed;
        // An ad row that had no cached feed at rebuild time tries the cache again, so a feed
        // cached since then is shown without a rebuild.
        if (feed == null) {
            final Advertisement advertisement = item.advertisement;
            feed = advertisement != null && advertisement.getFeedId() != null ? FeedManager.getInstance().getCachedFeed(item.advertisement.getFeedId()) : null;
        }
        // Final copy that the click listeners capture; it is null when the row has no feed to
        // show.
        final FeedBean currentFeed = feed;

        String countString;
        if (feed != null) {
            UserBean user = UserManager.getInstance().getCachedUser(feed.getUserId());
            UserStatBean userState = UserManager.getInstance().getCachedUserState(feed.getUserId());
            // If the author is not cached, the avatar and name are cleared so a recycled view does
            // not keep the previous author.
            if (user != null) {
                holder.avatar.setImageId(user.getAvatar(), "small2");
                holder.userName.setText(user.getUsername());
            } else {
                holder.avatar.setImageBitmap(null);
                holder.userName.setText(null);
            }

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FeedAdapter.this.logAvatarClick();
                    FlowUtil.startUserProfile((ControllerHost) AppManager.getInstance().getTopActivity(), currentFeed.getUserId());
                }
            });
            com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(holder.userIdentifier, user);
            ViewUtil.updateUserNameTextViewColor(holder.userName, userState, -12960693);
            holder.timeText.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), feed.getCreateTime()));
            // Distance 0 falls back to the address; 20000 shows a fixed label; 500 is formatted by
            // formatDistance. An empty result also falls back to the address.
            if (this.showDistance) {
                String distanceText = null;
                if (feed.getDistance() > 0L) {
                    if (feed.getDistance() > 10000L) {
                        distanceText = "大于10公里";
                    } else {
                        distanceText = FormatUtil.formatDistance(Math.max(1L, feed.getDistance()));
                    }
                }

                distanceText = distanceText != null && distanceText.trim().length() > 0 ? distanceText : feed.getAddress();
                holder.locationText.setText(distanceText);
            } else {
                holder.locationText.setText(feed.getAddress());
            }

            // Hidden whenever the chosen text is empty, so a feed with no distance and no address
            // leaves no gap.
            holder.locationText.setVisibility(holder.locationText.length() > 0 ? View.VISIBLE : View.GONE);
            // Shown only if the author is not the current user, their state is cached, and they
            // are either not followed or followed buttons are allowed.
            holder.followButton.setVisibility(feed.getUserId() != ContextManager.getInstance().getCurrentUser().getId() && userState != null && (!UserStatBean.isFollowed(userState) || this.followedButtonShown) ? View.VISIBLE : View.GONE);
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FeedAdapter.this.followUser(currentFeed.getUserId());
                }
            });
            // A followed author gets a disabled button, so a tap can't send a second follow
            // request; the label switches with the same test.
            holder.followButton.setEnabled(!UserStatBean.isFollowed(userState));
            holder.followButton.setText(UserStatBean.isFollowed(userState) ? "已关注" : "+关注");
            // Builds the content with tappable spans. Type 1 offers the tap to
            // preHandleAtUserClicked and type 2 to preHandleTagClicked; any tap that is not
            // consumed goes to the shared ContentTextUtil handler.
            holder.contentText.setText(AppUtil.getFeedContentText(feed, new Callback2<TextExtra>() {
                public void callback(TextExtra extra) {
                    switch (extra.getType()) {
                        case 1:
                            if (FeedAdapter.this.preHandleListener != null && FeedAdapter.this.preHandleListener.preHandleAtUserClicked(extra.getUserId())) {
                                return;
                            }
                            break;
                        case 2:
                            if (FeedAdapter.this.preHandleListener != null && FeedAdapter.this.preHandleListener.preHandleTagClicked(extra.getTag())) {
                                return;
                            }
                    }

                    ContentTextUtil.textExtraCallback.callback(extra);
                }
            }));
            // Without this movement method the spans would not react to taps.
            holder.contentText.setMovementMethod(SpannableLinkMovementMethod.getInstance());
            // Content that is null or only whitespace hides the text view.
            holder.contentText.setVisibility(feed.getContent() != null && feed.getContent().trim().length() > 0 ? View.VISIBLE : View.GONE);
            holder.commentContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FeedAdapter.this.startFeedComment(currentFeed);
                }
            });
            // Counts of 0 or less show nothing, above 999 show 999+, and others show the plain
            // number; for example 1500 shows 999+ and 42 shows 42.
            TextView countText = holder.commentCount;
            if (feed.getCommentCount() <= 0L) {
                countString = "";
            } else if (feed.getCommentCount() > 999L) {
                countString = "999+";
            } else {
                countString = "" + feed.getCommentCount();
            }

            countText.setText(countString);
            holder.praiseContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FeedAdapter.this.praiseFeed(currentFeed);
                }
            });
            countText = holder.praiseCount;
            if (feed.getPraiseCount() <= 0L) {
                countString = "";
            } else if (feed.getPraiseCount() > 999L) {
                countString = "999+";
            } else {
                countString = "" + feed.getPraiseCount();
            }

            countText.setText(countString);
            // The selected state tracks isPraised, and it is read again on each repaint after a
            // praise request succeeds.
            holder.praiseContainer.setSelected(feed.isPraised());
            holder.shareContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FeedAdapter.this.showShare(currentFeed);
                }
            });
            // Share counts use the same 999+ cap, but the share button updates no count itself.
            TextView shareCountText = holder.shareCount;
            String text = "";
            if (feed.getShareCount() > 0L) {
                if (feed.getShareCount() > 999L) {
                    text = "999+";
                } else {
                    text = "" + feed.getShareCount();
                }
            }
            shareCountText.setText(text);
            // Feeds of type 7 hide the whole comment, praise and share bar.
            holder.itemTabContainer.setVisibility(feed.getType() == 7 ? View.GONE : View.VISIBLE);
        } else {
            // With no feed, the row is blanked, but the follow, comment, praise and share views
            // keep the state from their last bind.
            holder.avatar.setImageId(null, "");
            holder.userName.setText(null);
            holder.locationText.setVisibility(View.GONE);
            holder.timeText.setText(null);
            holder.contentText.setVisibility(View.GONE);
            holder.itemTabContainer.setVisibility(View.GONE);
        }

        // Both helpers get the feed even when it is null, so they set up the description and
        // photos for empty rows too.
        com.valnovio.talrizo.util.ViewUtil.updateFeedTrainDesc(holder.descContainer, feed);
        // Tapping a photo on a type 7 feed opens the plan preview; any other feed opens its detail
        // at that photo. The tap is logged even when there is no feed.
        com.valnovio.talrizo.util.ViewUtil.updateFeedPhotosFlow(holder.imagesContainer, feed, new BiCallback<String, Integer>() {
            public void callback(String photo, Integer index) {
                if (currentFeed != null) {
                    if (currentFeed.getType() == 7) {
                        FlowUtil.startStructedPlanPreview(AppUtil.getIContext(holder.itemView.getContext()), currentFeed, null);
                    } else {
                        FlowUtil.startFeedDetail(holder.itemView.getContext(), currentFeed.getId(), photo);
                    }
                }

                FeedAdapter.this.logItemClick();
            }
        });
        // A row tap opens the feed detail when there is a feed, and it is logged either way.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (currentFeed != null) {
                    FlowUtil.startFeedDetail(holder.itemView.getContext(), currentFeed.getId());
                }

                FeedAdapter.this.logItemClick();
            }
        });
        // Returns false when there is no feed or no listener, so the long press is left to the
        // system.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return currentFeed != null && FeedAdapter.this.longClickListener != null ? FeedAdapter.this.longClickListener.onFeedItemLongClicked(currentFeed) : false;
            }
        });
        // The show is reported on every bind, so scrolling an ad row back into view reports it
        // again. Ad rows show the mark instead of the name and location.
        if (item.advertisement != null) {
            AdvertisementManager.getInstance().uploadShow(item.advertisement);
            holder.advMark.setVisibility(View.VISIBLE);
            holder.nameAndLocationContainer.setVisibility(View.GONE);
        } else {
            holder.advMark.setVisibility(View.GONE);
            holder.nameAndLocationContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * There is one view type, and every row, ad or feed, inflates feed_item.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.feed_item);
    }

    /**
     * Field initializers run after the super constructor returns, so these lookups see the layout
     * that BaseViewHolder set up from layoutId.
     */
    static class ViewHolder extends BaseViewHolder {
        LazyLoadingImageView avatar = (LazyLoadingImageView) this.findViewById(R.id.avatar);
        ImageView userIdentifier = (ImageView) this.findViewById(R.id.userIdentifier);
        TextView userName = (TextView) this.findViewById(R.id.userName);
        TextView timeText = (TextView) this.findViewById(R.id.time);
        TextView locationText = (TextView) this.findViewById(R.id.location);
        TextView followButton = (TextView) this.findViewById(R.id.followButton);
        TextView contentText = (TextView) this.findViewById(R.id.contentText);
        View descContainer = this.findViewById(R.id.descContainer);
        View commentContainer = this.findViewById(R.id.commentContainer);
        /**
         * The count views are looked up inside their containers, so the container views must be
         * found first; the field order here matters.
         */
        TextView commentCount = (TextView) commentContainer.findViewById(R.id.commentCount);
        View praiseContainer = this.findViewById(R.id.praiseContainer);
        TextView praiseCount = (TextView) praiseContainer.findViewById(R.id.praiseCount);
        View shareContainer = this.findViewById(R.id.shareContainer);
        TextView shareCount = (TextView) shareContainer.findViewById(R.id.shareCount);
        View nameAndLocationContainer = this.findViewById(R.id.nameAndLocationContainer);
        View advMark = this.findViewById(R.id.advMark);
        ViewGroup imagesContainer = (ViewGroup) this.findViewById(R.id.imagesContainer);
        View itemTabContainer = this.findViewById(R.id.itemTabContainer);

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
