/*
 * Shows recommended users in a sectioned list, loading them page by page and then fetching each
 * page's image feeds, profiles and follow stats. loadRecommandUsers appends each page to lists and
 * two sections shared by the whole fragment, then chains three requests: feeds fill feedsByUserId,
 * users are fetched next, and stats after that. The adapter is refreshed after the feeds arrive
 * and again once the stats succeed. reloadUi rebuilds the adapter from the two sections and skips
 * an empty one. The item binder reads users and stats through UserManager's cache lookups, so a
 * row shows blanks or hides its follow button until those values are available.
 */
package com.valnovio.talrizo.module.user.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.RecommandNearbyUserListResponseBean;
import com.talrizo.core.bean.response.RecommendUserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.Section;
import com.talrizo.core.ui.recyclerview.SectionAdapter;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendUsersFragment extends BaseFragmentPh{
    @BindView(R.id.listView)
    RecyclerView listView;

    List<RecommendUserBean> recommendUsers = new ArrayList<>();
    /**
     * Holds, per user id, only that user's feeds that have a non-empty image; a user with none has
     * no entry, so get returns null and the binder hides the photo strip.
     */
    Map<Long, List<FeedBean>> feedsByUserId = new HashMap<>();

    /**
     * Ids of every recommendation loaded so far, in arrival order and with duplicates kept; each
     * request passes this whole list as currentUserIds.
     */
    List<Long> userIds = new ArrayList<>();
    private UserAdapter adapter = new UserAdapter();

    /**
     * Both sections live for the whole fragment and are only ever appended to; reloadUi re-adds
     * them to the adapter rather than rebuilding them.
     */
    private Section<RecommendUserBean> mayKnowSection = new Section<>();
    private Section<RecommendUserBean> exerciseSection = new Section<>();

    /**
     * loadMoreCallback is null for the first load and set for load-more requests. A successful
     * page with a non-null list marks loading finished, with more available only if the page was
     * non-empty. A failed response or a null list reports an unfinished load with more still
     * available.
     */
    private void loadRecommandUsers(final Collection<Long> currentUserIds, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
        showActivityLoading();
        UserManager.getInstance().loadRecommandNearbyUsers(getContext(), currentUserIds, new ActionTask.ResultCallback<RecommandNearbyUserListResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final RecommandNearbyUserListResponseBean result) {
                dismissActivityLoading();
                if (ResponseBean.isSuccess(result) && result.getRecommendUsers() != null) {
                    // Example: an empty page gives setLoadMoreFinished(true, false), which reports
                    // that nothing more is available; a page of 3 gives (true, true).
                    if (loadMoreCallback != null) loadMoreCallback.setLoadMoreFinished(true, result.getRecommendUsers().size() > 0);
                    // The shared lists and sections are changed inside this runnable on the UI
                    // thread, the same thread on which the adapter reads them while binding.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final List<Long> queryUserIds = new ArrayList<Long>();

                            List<RecommendUserBean> rcs = result.getRecommendUsers();
                            recommendUsers.addAll(rcs);
                            for (RecommendUserBean recommendUserBean : rcs) {
                                // Type 5 goes to the first section, and every other type goes to
                                // the second.
                                if (recommendUserBean.getType() == 5) {
                                    mayKnowSection.add(recommendUserBean);
                                } else {
                                    exerciseSection.add(recommendUserBean);
                                }

                                long userId = recommendUserBean.getUserId();
                                userIds.add(userId);
                                // queryUserIds holds only this page's ids, so the follow-up feed,
                                // user and stat requests cover only the newly added users.
                                queryUserIds.add(userId);
                            }
                            // Re-adding the sections here lets a section that was empty on an
                            // earlier pass appear now that it has rows.
                            reloadUiIfReady();

                            FeedManager.getInstance().queryUserFeeds(getContext(), queryUserIds, new ActionTask.ResultCallback<FeedsResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean result1) {
                                    // A null response or a null feed list counts as no feeds: no
                                    // entries are added, but the adapter is still refreshed and
                                    // the chain goes on to fetch users.
                                    List<FeedBean> feeds = result1 != null && result1.getFeeds() != null ? result1.getFeeds() : new ArrayList<FeedBean>();
                                    for (Long userId : queryUserIds) {
                                        List<FeedBean> list = new ArrayList<>();
                                        for (FeedBean bean : feeds) {
                                            // Each of this page's users is matched against every
                                            // feed. Example: user 7 with feed A (has an image) and
                                            // feed B (empty image) ends up with [A].
                                            if (bean.getUserId() == userId.longValue() && !TextUtils.isEmpty(bean.getImage())) list.add(bean);
                                        }
                                        // A user gets an entry only when at least one image feed
                                        // matched; a later page with the same id replaces that
                                        // entry.
                                        if (list.size() > 0) feedsByUserId.put(userId, list);
                                    }
                                    adapter.postNotifyChanged();

                                    // result2 is not read here; the binder looks users up through
                                    // getCachedUser, and the stat fetch runs next whatever this
                                    // call returns.
                                    UserManager.getInstance().fetchUsers(getContext(), queryUserIds, new ActionTask.ResultCallback<List<UserBean>>() {
                                        @Override
                                        public void actionFinished(ActionRequest request, ActionResponse response, List<UserBean> result2) {
                                            UserManager.getInstance().fetchUserStats(getContext(), queryUserIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                                                @Override
                                                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean result3) {
                                                    // The refresh needs both a successful transport
                                                    // response and a successful body; the follow button
                                                    // stays hidden until getCachedUserState returns a
                                                    // value.
                                                    if (response.isSuccess() && ResponseBean.isSuccess(result3)) adapter.postNotifyChanged();
                                                }
                                            });
                                        }
                                    });
                                }

                            });
                        }
                    });
                } else {
                    if (loadMoreCallback != null) loadMoreCallback.setLoadMoreFinished(false, true);
                }

            }
        });
    }

    /**
     * Posted to the UI thread because it is called from the network callback in
     * loadRecommandUsers.
     */
    @Override
    public void dismissActivityLoading() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingView).setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        listView.setPinEnable(false);

        // When load-more starts, the listener passes the ids collected so far together with the
        // callback that loadRecommandUsers must complete.
        LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView lv, LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                loadRecommandUsers(userIds, loadMoreCallback);
            }
        });

        mayKnowSection.setTitle("你可能认识");
        exerciseSection.setTitle("即刻运动推荐");
        listView.setAdapter(adapter);
        // The first load passes a null callback, so it updates no load-more state.
        loadRecommandUsers(userIds, null);

        // Runs before any response arrives, so both sections are still empty and are skipped,
        // leaving the adapter with no sections.
        reloadUiIfReady();
    }

    @Override
    public void showActivityLoading() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recommend_users2, container, false);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Sections are cleared and re-added in a fixed order, so the type-5 section always comes
        // first when both have rows.
        adapter.clearSections();
        if (mayKnowSection.size() > 0) adapter.addSection(mayKnowSection);
        if (exerciseSection.size() > 0) adapter.addSection(exerciseSection);
        adapter.notifyDataSetChanged();
    }

    class UserAdapter extends SectionAdapter<RecommendUserBean, HeaderViewHolder, ItemViewHolder> {

        /**
         * Requires a logged-in user and a cached stat for userId. Without login it opens the login
         * flow instead, and without a cached stat it does nothing. The list is refreshed only when
         * the follow request succeeds.
         */
        private void follow(long userId) {
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin(asHost(), null, 0);
                return;
            }
            UserStatBean userState = UserManager.getInstance().getCachedUserState(userId);
            if (userState != null) {
                UserManager.getInstance().requestFollowUser(AppManager.getInstance().getAppContext(), userState, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                        if (ResponseBean.isSuccess(result)) postNotifyChanged();
                    }
                });
            }
        }

        /**
         * Posting to the main thread lets network callbacks and the load chain call this from any
         * thread.
         */
        private void postNotifyChanged() {
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int adapterIndex, boolean isHeader) {
            Section<RecommendUserBean> s = getSection(adapterIndex);
            viewHolder.headerText.setText(s.getTitle());
        }

        @Override
        public void onBindItemViewHolder(final ItemViewHolder viewHolder, int adapterIndex, int positionInSection) {
            Section<RecommendUserBean> s = getSection(adapterIndex);

            final RecommendUserBean recommendUser = getSectionItem(adapterIndex, positionInSection);
            // Either lookup can return null before the user or stat fetch completes; the binder
            // then sets null avatar and name and hides the follow button.
            final UserBean user = UserManager.getInstance().getCachedUser(recommendUser.getUserId());
            final UserStatBean userStat = UserManager.getInstance().getCachedUserState(recommendUser.getUserId());

            viewHolder.avatar.setImageId(user != null ? user.getAvatar() : null, "small2");
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startUserProfile(AppUtil.getIContext(v.getContext()), recommendUser.getUserId());
                    EventLogger.logEvent("click_user_recommend_item_avatar");
                }
            });

            viewHolder.userName.setText(user != null ? user.getUsername() : null);
            viewHolder.desc.setText(recommendUser.getReason());
            // The reason line is hidden when the reason is null or only whitespace.
            viewHolder.desc.setVisibility(recommendUser.getReason() != null && recommendUser.getReason().trim().length() > 0 ? View.VISIBLE : View.GONE);

            viewHolder.followButton.setText(UserStatBean.isFollowed(userStat) ? "已关注" : "+关注");
            // Enabled only when a stat exists and shows the user is not yet followed, so a
            // followed user shows the followed label on a disabled button.
            viewHolder.followButton.setEnabled(userStat != null && !UserStatBean.isFollowed(userStat));
            viewHolder.followButton.setVisibility(userStat != null ? View.VISIBLE : View.GONE);
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    follow(recommendUser.getUserId());
                    EventLogger.logEvent("click_user_recommend_item_follow");
                }
            });

            ViewUtil.updateUserIdentifier(viewHolder.userIdentifier, user);

            List<FeedBean> fs = feedsByUserId.get(recommendUser.getUserId());
            // Every slot sets feedPhotos; an empty slot hides the strip only when the user has no
            // image feeds, so the strip shows for 1 or more.
            for (int i = 0; i < viewHolder.photos.length; i++) {
                // Example: with one image feed, slot 0 gets the image and slots 1 and 2 are
                // cleared and given no-op click listeners, so a recycled holder keeps neither an
                // earlier row's photo nor its click target.
                if (fs == null || fs.size() <= i) {
                    viewHolder.feedPhotos.setVisibility(fs == null || fs.isEmpty() ? View.GONE : View.VISIBLE);
                    viewHolder.photos[i].setImageIdMedium(null);
                    viewHolder.photos[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    viewHolder.feedPhotos.setVisibility(View.VISIBLE);
                    final FeedBean feed = fs.get(i);
                    // A null entry in the feed list is cleared the same way as an empty slot.
                    if (feed != null) {
                        final long feedId = feed.getId();
                        viewHolder.photos[i].setImageIdMedium(AppUtil.getImageDefault(feed.getImage()));
                        viewHolder.photos[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventLogger.logEvent("click_user_recommend_item_feed_photo");
                                FlowUtil.startFeedDetail(v.getContext(), feedId);
                            }
                        });
                    } else {
                        viewHolder.photos[i].setImageIdMedium(null);
                        viewHolder.photos[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                }
            }
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return new HeaderViewHolder(parent);
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(parent);
        }
    }

    static class HeaderViewHolder extends BaseViewHolder {
        /**
         * Field initializers run after the super constructor returns, so this lookup runs against
         * whatever view BaseViewHolder set up from the layout passed to it.
         */
        TextView headerText = (TextView) findViewById(R.id.headerTextView);

        public HeaderViewHolder(ViewGroup parent) {
            super(parent, R.layout.recommend_users_section_header);
        }
    }

    static class ItemViewHolder extends BaseViewHolder {
        LazyLoadingImageView avatar = (LazyLoadingImageView) findViewById(R.id.avatar);
        TextView userName = (TextView) findViewById(R.id.userName);
        TextView desc = (TextView) findViewById(R.id.desc);
        TextView followButton = (TextView) findViewById(R.id.followButton);
        View feedPhotos = findViewById(R.id.feed_photos);
        ImageView userIdentifier = (ImageView) findViewById(R.id.userIdentifier);
        /**
         * The binder loops over this array's length, so at most three feed images are shown per
         * user.
         */
        LazyLoadingImageView[] photos = new LazyLoadingImageView[]{
                (LazyLoadingImageView) findViewById(R.id.photo0),
                (LazyLoadingImageView) findViewById(R.id.photo1),
                (LazyLoadingImageView) findViewById(R.id.photo2)
        };

        public ItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.recommend_users_item);
        }
    }
}
