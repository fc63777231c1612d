/*
 * Shows recommended users in two sections, plus entry points for user search, contacts, Weibo
 * friends and invite sharing. Data moves in a chain: queryRecommendUsers sends the known userIds
 * to the server, and RecommendUsersCallback collects the new ids. queryUserFeeds then stores each
 * user's image feeds in mFeedsMap, ApplyResultRunnable merges the page into the sections, and
 * FetchUsersRunnable loads profiles and stats before the adapter refreshes. The lists, sections
 * and feed map are static, so a new instance starts with the previous one's data. Load-more paging
 * on the list repeats the same chain.
 */
package com.valnovio.talrizo.module.user.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.RecommendUserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.data.UniqueList;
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
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;
import com.valnovio.talrizo.wbapi.IWeiboApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@BindLayout(R.layout.recommend_users)
public class RecommendUsersActivity extends BaseActivityPh {

    /**
     * Feeds per user id, written by queryUserFeeds and read by onBindItemViewHolder; nothing in
     * this class clears it, so it grows across pages and activity instances.
     */
    static Map<Long, List<FeedBean>> mFeedsMap = new HashMap();
    /**
     * Ids already loaded; sent with every recommendation request and used for the profile and stat
     * fetches.
     */
    static UniqueList<Long> userIds = new UniqueList();

    /**
     * Can be called off the UI thread; the visibility change is posted to it.
     */
    final void showListView() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                RecommendUsersActivity.this.findViewById(R.id.listView).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * loadMoreCallback is null for the first query from init and non-null for paging; it travels
     * down the chain so paging is marked finished only once the chain ends or fails.
     */
    private void queryRecommendUsers(LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
        UserManager.getInstance().loadRecommandNearbyUsers(this, userIds, new RecommendUsersCallback(this, loadMoreCallback));
    }

    /**
     * Requests feeds for the given ids and, on success, stores for each id only that user's feeds
     * with a non-empty image, replacing any earlier entry. The outer callback runs whether or not
     * the request succeeded. Example: ids [7, 9] with two feeds from user 7, one with an image,
     * give 7 -> [that feed] and 9 -> [].
     */
    final void queryUserFeeds(final List<Long> list, final ActionTask.ResultCallback<FeedsResponseBean> resultCallback) {
        FeedManager.getInstance().queryUserFeeds(getContext(), list, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedsResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    List<FeedBean> feeds = responseBean.getFeeds();
                    // keep, per user, only the feeds that carry an image
                    for (Long userId : list) {
                        List<FeedBean> userFeeds = new ArrayList<>();
                        for (FeedBean feed : feeds) {
                            // longValue() unboxes, so ids are compared by value rather than by
                            // Long identity.
                            if (feed.getUserId() == userId.longValue() && !TextUtils.isEmpty(feed.getImage())) {
                                userFeeds.add(feed);
                            }
                        }
                        // An id with no image feeds still gets an empty list, which the binder
                        // treats as having no photos.
                        mFeedsMap.put(userId, userFeeds);
                    }
                }
                if (resultCallback != null) {
                    resultCallback.actionFinished(actionRequest, actionResponse, responseBean);
                }
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // Sections are re-added only when non-empty, so an empty one shows no header, and the
        // may-know section always comes first.
        this.adapter.clearSections();
        if (this.mayKnowSection.size() > 0) {
            this.adapter.addSection(this.mayKnowSection);
        }
        if (this.recommendSection.size() > 0) {
            this.adapter.addSection(this.recommendSection);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing key reads as 0. A positive count, e.g. 12, is shown with a suffix; 0 shows the
        // discovery prompt instead.
        int count = SimpleCache.getInstance().getInt("KEYSC_I_CONTACTS_USER_COUNT", 0);
        TextView userCount = (TextView) this.findViewById(R.id.user_count_view);
        if (count > 0) {
            userCount.setText(count + "位好友");
        } else {
            userCount.setText("发现通讯录好友");
        }
    }

    /**
     * Binds the two static sections: headers show the section title, and each item shows one
     * RecommendUserBean with its cached profile, stats and up to three feed photos.
     */
    class RecommendUsersAdapter extends SectionAdapter<RecommendUserBean, HeaderViewHolder, ItemViewHolder> {

        /**
         * Logged-out users are sent to login, reusing contactsRequestCode, instead of following.
         */
        private void follow(long userId) {
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin(RecommendUsersActivity.this.getHostInterface(), null, contactsRequestCode);
                return;
            }
            // Following needs a cached stat; without one the tap does nothing.
            UserStatBean cached = UserManager.getInstance().getCachedUserState(userId);
            if (cached != null) {
                UserManager.getInstance().requestFollowUser(AppManager.getInstance().getAppContext(), cached, new ActionTask.ResultCallback<ResponseBean>() {
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                        if (ResponseBean.isSuccess(responseBean)) {
                            // On success, every row is redrawn so the button re-reads the cached
                            // stat.
                            RecommendUsersAdapter.this.refreshAdapter();
                        }
                    }
                });
            }
        }

        /**
         * Posts notifyDataSetChanged to the main thread, because network callbacks call this
         * method.
         */
        final void refreshAdapter() {
            MainThreadUtil.post(new Runnable() {

                public void run() {
                    RecommendUsersAdapter.this.notifyDataSetChanged();
                }
            });
        }

        public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int sectionIndex, boolean b) {
            Section<RecommendUserBean> section = this.getSection(sectionIndex);
            headerViewHolder.headerTextView.setText(section.getTitle());
        }

        public void onBindItemViewHolder(ItemViewHolder itemViewHolder, int sectionIndex, int itemIndex) {
            Section<RecommendUserBean> section = this.getSection(sectionIndex);
            // The bottom border shows only on the last item of each section.
            itemViewHolder.borderBottom.setVisibility(itemIndex == section.size() - 1 ? View.VISIBLE : View.GONE);
            final RecommendUserBean recommendUser = (RecommendUserBean) this.getSectionItem(sectionIndex, itemIndex);
            // Profile and stat come from UserManager's cache and may be null until
            // FetchUsersRunnable's requests land; then the avatar and name get null and the follow
            // button is hidden.
            UserBean user = UserManager.getInstance().getCachedUser(recommendUser.getUserId());
            UserStatBean cachedUserState = UserManager.getInstance().getCachedUserState(recommendUser.getUserId());
            itemViewHolder.avatar.setImageId(user != null ? user.getAvatar() : null, "small2");
            itemViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FlowUtil.startUserProfile(AppUtil.getIContext(view.getContext()), recommendUser.getUserId());
                    EventLogger.logEvent("click_user_recommend_item_avatar");
                }
            });
            itemViewHolder.userName.setText(user != null ? user.getUsername() : null);
            itemViewHolder.desc.setText(recommendUser.getReason());
            itemViewHolder.desc.setVisibility(recommendUser.getReason() != null && recommendUser.getReason().trim().length() > 0 ? View.VISIBLE : View.GONE);
            // With a cached stat, the text and the enabled flag follow whether the user is already
            // followed; without one, the button is hidden, so its text does not matter.
            itemViewHolder.followButton.setText(UserStatBean.isFollowed(cachedUserState) ? "已关注" : "+关注");
            itemViewHolder.followButton.setEnabled(cachedUserState != null && !UserStatBean.isFollowed(cachedUserState));
            itemViewHolder.followButton.setVisibility(cachedUserState != null ? View.VISIBLE : View.GONE);
            itemViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    RecommendUsersAdapter.this.follow(recommendUser.getUserId());
                    EventLogger.logEvent("click_user_recommend_item_follow");
                }
            });
            ViewUtil.updateUserIdentifier(itemViewHolder.userIdentifier, user);
            List<FeedBean> list = mFeedsMap.get(recommendUser.getUserId());
            // Fills the three photo slots from the user's feeds. Example: with 2 feeds, slots 0
            // and 1 show photos and slot 2 is cleared, while a null or empty list hides the whole
            // row. Every slot gets a fresh listener, so a recycled holder does not keep the
            // previous user's click target.
            for (int i = 0; i < itemViewHolder.photos.length; ++i) {
                if (list != null && list.size() > i) {
                    itemViewHolder.feedPhotos.setVisibility(View.VISIBLE);
                    FeedBean feedBean = list.get(i);
                    if (feedBean != null) {
                        // Copied to a final local so the click listener can capture it.
                        final long feedBeanId = feedBean.getId();
                        itemViewHolder.photos[i].setImageIdMedium(AppUtil.getImageDefault(feedBean.getImage()));
                        itemViewHolder.photos[i].setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                EventLogger.logEvent("click_user_recommend_item_feed_photo");
                                FlowUtil.startFeedDetail(view.getContext(), feedBeanId);
                            }
                        });
                    } else {
                        itemViewHolder.photos[i].setImageIdMedium(null);
                        itemViewHolder.photos[i].setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                            }
                        });
                    }
                } else {
                    // A slot beyond the list keeps the row visible only if the user has at least
                    // one feed.
                    itemViewHolder.feedPhotos.setVisibility(list != null && list.size() > 0 ? View.VISIBLE : View.GONE);
                    itemViewHolder.photos[i].setImageIdMedium(null);
                    itemViewHolder.photos[i].setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                        }
                    });
                }
            }
        }

        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int innerListItem) {
            return new HeaderViewHolder(viewGroup);
        }

        public ItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int innerListItem) {
            return new ItemViewHolder(viewGroup);
        }

    }

    static class ItemViewHolder extends BaseViewHolder {
        /**
         * The three slots match photo0 to photo2; the binder's loop runs over photos.length.
         */
        LazyLoadingImageView[] photos = new LazyLoadingImageView[]{(LazyLoadingImageView) this.findViewById(R.id.photo0), (LazyLoadingImageView) this.findViewById(R.id.photo1), (LazyLoadingImageView) this.findViewById(R.id.photo2)};
        TextView userName = (TextView) this.findViewById(R.id.userName);
        TextView desc = (TextView) this.findViewById(R.id.desc);
        TextView followButton = (TextView) this.findViewById(R.id.followButton);
        View feedPhotos = this.findViewById(R.id.feed_photos);
        LazyLoadingImageView avatar = (LazyLoadingImageView) this.findViewById(R.id.avatar);
        View borderBottom = this.findViewById(R.id.borderBottom);
        ImageView userIdentifier = (ImageView) this.findViewById(R.id.userIdentifier);

        public ItemViewHolder(ViewGroup viewGroup) {
            super(viewGroup, R.layout.recommend_users_item);
        }
    }

    static class HeaderViewHolder extends BaseViewHolder {
        TextView headerTextView = (TextView) this.findViewById(R.id.headerTextView);

        public HeaderViewHolder(ViewGroup viewGroup) {
            super(viewGroup, R.layout.recommend_users_section_header);
        }
    }

    /**
     * Static state shared with ApplyResultRunnable, which fills these collections while reloadUi
     * reads the two sections.
     */
    static List<RecommendUserBean> mRecommendUsers = new ArrayList();
    static Section<RecommendUserBean> mayKnowSection = new Section<>();
    static Section<RecommendUserBean> recommendSection = new Section<>();
    /**
     * Request codes for the login screen; onActivityResult here only forwards results to the Weibo
     * API and the base class.
     */
    int contactsRequestCode = 1001;
    int weiboRequestCode = 1002;
    @BindView(R.id.listView)
    RecyclerView listView;
    RecommendUsersAdapter adapter = new RecommendUsersAdapter();
    @BindView(R.id.weiboContainer)
    View weiboContainer;
    @BindView(R.id.contactContainer)
    View contactContainer;

    @Override
    protected void init(Bundle bundle) {
        // Each load-more step calls queryRecommendUsers with the callback that the paging helper
        // waits on.
        LoadMoreUtil.setListViewSupportLoadMore(this.listView, 20, new LoadMoreUtil.LoadMoreListener() {
            public void onStartLoadMore(RecyclerView recyclerView, LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                RecommendUsersActivity.this.queryRecommendUsers(loadMoreCallback);
            }
        });
        RecommendUsersActivity.mayKnowSection.setTitle("你可能认识");
        RecommendUsersActivity.recommendSection.setTitle("即刻运动推荐");
        this.listView.setAdapter(this.adapter);
        // Draws whatever the static sections still hold from an earlier instance before the new
        // query returns.
        this.reloadUiNow();
        this.findViewById(R.id.search_user).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventLogger.logEvent("click_add_friend_search");
                FlowUtil.startUserSearch(RecommendUsersActivity.this.getHostInterface());
            }
        });
        this.findViewById(R.id.contacts).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventLogger.logEvent("click_add_friend_contact");
                if (!ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startLogin(RecommendUsersActivity.this.getHostInterface(), null, RecommendUsersActivity.this.contactsRequestCode);
                } else {
                    FlowUtil.startContactList(RecommendUsersActivity.this.getHostInterface());
                }
            }
        });
        this.findViewById(R.id.weibo_contacts).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventLogger.logEvent("click_add_friend_wb");
                if (!ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startLogin(RecommendUsersActivity.this.getHostInterface(), null, RecommendUsersActivity.this.weiboRequestCode);
                } else if (!IWeiboApi.getInstance().isTokenValid(RecommendUsersActivity.this.getContext())) {
                    IWeiboApi.getInstance().sendLogin(RecommendUsersActivity.this.getHostInterface(), false, new IWeiboApi.LoginListener() {
                        public void onWeiboLoginFinish(boolean b, UserBean userBean) {
                            if (b) {
                                FlowUtil.startSinaList(RecommendUsersActivity.this.getHostInterface());
                            }
                        }
                    });
                } else {
                    FlowUtil.startSinaList(RecommendUsersActivity.this.getHostInterface());
                }
            }
        });
        this.findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventLogger.logEvent("click_add_friend_wx");
                ShareBusiness.getInstance().shareWechat(RecommendUsersActivity.this.getContext(), SystemConfigManager.getInstance().getInviteShareObject(), true, new Callback2<Void>() {
                    public void callback(Void v) {
                        // After sharing, a loading indicator is shown and dismissed 4000 ms later.
                        RecommendUsersActivity.this.showDefaultLoading();
                        MainThreadUtil.post(new Runnable() {

                            public void run() {
                                RecommendUsersActivity.this.dismissLoading();
                            }
                        }, 4000L);
                    }
                }, null);
            }
        });
        this.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventLogger.logEvent("click_add_friend_qq");
                ShareBusiness.getInstance().shareQQ(RecommendUsersActivity.this.getActivity(), SystemConfigManager.getInstance().getInviteShareObject(), true, new Callback2<Void>() {
                    public void callback(Void v) {
                        RecommendUsersActivity.this.showDefaultLoading();
                        MainThreadUtil.post(new Runnable() {

                            public void run() {
                                RecommendUsersActivity.this.dismissLoading();
                            }
                        }, 4000L);
                    }
                }, null, null);
            }
        });
        // Hidden while both sections are empty; showListView unhides it once a page is applied.
        if (RecommendUsersActivity.mayKnowSection.size() == 0 && RecommendUsersActivity.recommendSection.size() == 0) {
            this.listView.setVisibility(View.GONE);
        }
        // The first load passes a null callback, so no paging state is marked.
        this.queryRecommendUsers(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Weibo API handles login results before the base class sees them.
        IWeiboApi.getInstance().handleLoginActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
