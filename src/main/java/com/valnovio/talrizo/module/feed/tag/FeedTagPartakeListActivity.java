/*
 * Lists the users who took part in one feed tag, with paging, pull to refresh and a follow button
 * on each row. init finds the tag in the cache, or reloads all tags to find it, then initListView
 * wires the list: reloadUi fills rows from the cached tag users, pull to refresh re-queries page
 * 0, and load more fetches pageIndex + 1. Each time rows are set or appended, checkTagUsers
 * fetches any users and user states missing from the UserManager cache and redraws when they
 * arrive, because onBindViewHolder reads names, avatars and follow state only from that cache.
 * Network callbacks hand adapter changes to the UI thread through MainThreadUtil.
 */
package com.valnovio.talrizo.module.feed.tag;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.FeedTagUserBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.FeedTagUsersResponseBean;
import com.talrizo.core.bean.response.FeedTagsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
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
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The layout is bound by this annotation, so init calls no setContentView.
 */
@BindLayout(R.layout.feed_praise_list)
public class FeedTagPartakeListActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    private RecyclerView listView;
    /**
     * Created in initListView. The refresh callback calls setHasMore on it, so it must exist
     * before a refresh can finish.
     */
    LoadMoreUtil.LoadMoreController loadMoreController;

    /**
     * Null until init finds the tag. reloadUi skips its work while this is null, and initListView
     * dereferences it, so initListView runs only after the tag is known.
     */
    FeedTagBean feedTag;

    private PartakeUserAdapter adapter = new PartakeUserAdapter();

    static class PartakeUserViewHolder extends BaseViewHolder {

        public PartakeUserViewHolder(ViewGroup parent) {
            super(parent, R.layout.feed_praise_item);
        }
    }

    /**
     * This is an inner, non-static class, so it can call the activity's checkTagUsers and
     * getContext.
     */
    class PartakeUserAdapter extends ItemAdapter<PartakeUserViewHolder> {
        private List<FeedTagUserBean> users = new ArrayList<>();
        /**
         * The last page loaded: 0 after setUsers, then the page number passed to addUsers. Load
         * more requests pageIndex + 1.
         */
        private int pageIndex;
        /**
         * Appends a page and records its index. Only the new page's users are checked against the
         * cache, not the whole list.
         */
        public void addUsers(List<FeedTagUserBean> userList, int pageIndex){
            this.pageIndex = pageIndex;
            // A null page appends nothing but still records pageIndex.
            if(userList != null) users.addAll(userList);
            FeedTagPartakeListActivity.this.checkTagUsers(userList); 
        }
        @Override
        public int getRowCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int pos) {
            return users.get(pos);
        }

        /**
         * Each row's id comes from the tag user's own id.
         */
        @Override
        public long getItemId(int pos) {
            return users.get(pos).getId();
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        /**
         * Replaces every row and resets paging to 0. Refresh and reloadUi both use it.
         */
        public void setUsers(List<FeedTagUserBean> users){
            this.pageIndex = 0;
            this.users.clear();
            if(users != null) this.users.addAll(users);
            FeedTagPartakeListActivity.this.checkTagUsers(users); 
        }

        // user ids whose follow request is still running
        Set<Long> followingUserIds = new HashSet<>();
        /**
         * Needs a logged-in user: a logged-out user is sent to login and no request is made. A
         * second tap for the same user id while a request is running is ignored through
         * followingUserIds. On success the list redraws, so every row re-reads the cached follow
         * state.
         */
        private void follow(UserStatBean userStat){
            EventLogger.logEvent("click_tag_user_item_follow");
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin(AppUtil.getIContext(FeedTagPartakeListActivity.this.getContext()), null);
                return;
            }
            if(userStat==null) return;
            if(followingUserIds.contains(userStat.getUserId())) return;
            followingUserIds.add(userStat.getUserId());
            UserManager.getInstance().requestFollowUser(FeedTagPartakeListActivity.this.getContext(), userStat, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                    // The id is released whether the request succeeds or fails, so the user can
                    // tap again.
                    followingUserIds.remove(userStat.getUserId());
                    if(ResponseBean.isSuccess(bean)){
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
        @Override
        public void onBindViewHolder(PartakeUserViewHolder holder, int pos) {
            View itemView = holder.itemView;
            // Views are looked up on every bind, because this view holder keeps no view
            // references.
            LazyLoadingImageView avatarView = itemView.findViewById(R.id.avatar);
            ImageView identifierView = itemView.findViewById(R.id.identifier);
            TextView descView = itemView.findViewById(R.id.desc);
            TextView thankButton = itemView.findViewById(R.id.thankButton);
            TextView followButton = itemView.findViewById(R.id.followButton);

            FeedTagUserBean feedTagUser = (FeedTagUserBean) getItem(pos);
            // Either value may be null until checkTagUsers has filled the cache. The row then
            // shows no avatar, no name and no follow button, and a later notifyDataSetChanged
            // fills them in.
            UserBean user = UserManager.getInstance().getCachedUser(feedTagUser.getUserId());
            UserStatBean userStat = UserManager.getInstance().getCachedUserState(feedTagUser.getUserId());

            // Clearing the bitmap first stops a recycled row from showing the previous user's
            // avatar while the new one loads.
            avatarView.setImageBitmap(null);
            avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
            descView.setText(user != null ? user.getUsername() : null);
            ViewUtil.updateUserIdentifier(identifierView, user);
            // The follow button is hidden when the user or stat is missing, when the row is the
            // current user, or when the user is already followed. It is shown in every other case.
            followButton.setVisibility(user == null || userStat == null || user.getId() == ContextManager.getInstance().getCurrentUser().getId() ? View.GONE : UserStatBean.isFollowed(userStat) ? View.GONE : View.VISIBLE);
            thankButton.setVisibility(View.GONE);
            // The listener captures this bind's userStat, which may be null. follow returns early
            // on null, after the login check.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    follow(userStat);
                }
            });
        }

        @Override
        public PartakeUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PartakeUserViewHolder(parent);
        }
    }

    private void initListView() {
        TextView titleView = (TextView) findViewById(R.id.actionBarTitle);
        titleView.setText(feedTag.getTag());
        listView.addStaticTopGap(48);
        // The same 20 is passed as the page size to the request and to hasMore below.
        loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(
                listView, 20, new LoadMoreUtil.LoadMoreListener() {
                    @Override
                    public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                        // After a refresh pageIndex is 0, so this asks for page 1. pageIndex moves
                        // on only when the page is appended on the UI thread.
                        final int nextPage = adapter.pageIndex + 1;
                        FeedManager.getInstance().queryFeedTagUsers(
                                FeedTagPartakeListActivity.this.getContext(),
                                (int) feedTag.getId(),
                                nextPage,
                                20, new ActionTask.ResultCallback<FeedTagUsersResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest request, ActionResponse response, final FeedTagUsersResponseBean bean) {

                                        boolean ok = ResponseBean.isSuccess(bean);
                                        // hasMore is false on any failure. On success,
                                        // ResponseBean.hasMore decides from isLast, the data and
                                        // the page size of 20.
                                        boolean hasMore = ok && ResponseBean.hasMore(bean.isLast(), bean.getData(), 20);

                                        if (ResponseBean.isSuccess(bean)) {
                                            MainThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // pageIndex becomes nextPage only here, so a failed
                                                    // page is requested again with the same number next
                                                    // time.
                                                    adapter.addUsers(bean.getData(), nextPage);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                        // The callback gets the outcome at once, while the rows
                                        // are appended later on the UI thread.
                                        callback.setLoadMoreFinished(ok, hasMore);
                                    }
                                });
                    }
                }
        );
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for page 0 and, on success, replaces every row and resets pageIndex
                // to 0.
                FeedManager.getInstance().queryFeedTagUsers(
                        FeedTagPartakeListActivity.this.getContext(),
                        (int) feedTag.getId(),
                        0,
                        20, new ActionTask.ResultCallback<FeedTagUsersResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, final FeedTagUsersResponseBean bean) {

                                // listView is null after onDestroy, so this check keeps a late
                                // response from calling into a destroyed view.
                                if (listView != null) listView.setLoading(false);
                                boolean hasMore = ResponseBean.isSuccess(bean) && ResponseBean.hasMore(bean.isLast(), bean.getData(), 20);
                                if (ResponseBean.isSuccess(bean)) {
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.setUsers(bean.getData());
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                // This runs even on failure, and then turns load more off.
                                loadMoreController.setHasMore(hasMore);
                            }
                        });
            }
        });


        listView.setAdapter(adapter);
        // The rows come from whatever reloadUiNow loads. The loading state is set only if that
        // left the list empty.
        reloadUiNow();
        if (adapter.getRowCount() == 0) {
            listView.setLoading(true);
        }
        // Tapping a row opens the profile for that row's user id. The follow button has its own
        // listener.
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int pos, Object item, View view) {
                if(item instanceof FeedTagUserBean){
                    EventLogger.logEvent("click_tag_user_item");
                    FlowUtil.startUserProfile(getHostInterface(), ((FeedTagUserBean)item).getUserId());
                }
            }
        });
    }


    // loads users and user states that are not cached yet
    private void checkTagUsers(List<FeedTagUserBean> list){
        // A null or empty page makes no request.
        if(list==null || list.size()==0) return;
        List<Long> idsWithoutUser = new ArrayList<>();
        List<Long> idsWithoutState = new ArrayList<>();
        // Each id is checked against both caches separately. A user whose profile is cached but
        // whose state is not is queried only for the state.
        for(FeedTagUserBean tagUser : list){
            UserBean u = UserManager.getInstance().getCachedUser(tagUser.getUserId());
            if(u==null){
                idsWithoutUser.add(tagUser.getUserId());
            }
            UserStatBean us = UserManager.getInstance().getCachedUserState(tagUser.getUserId());
            if(us==null){
                idsWithoutState.add(tagUser.getUserId());
            }
        }
        if(idsWithoutUser.size()>0){
            UserManager.getInstance().queryUsers(getContext(), idsWithoutUser, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean usersBean) {
                    // Only a redraw follows. onBindViewHolder reads the UserManager cache again
                    // for every row.
                    if(response.isSuccess() && ResponseBean.isSuccess(usersBean)){
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
        if(idsWithoutState.size()>0){
            UserManager.getInstance().queryUserStates(getContext(), idsWithoutState, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean usersBean) {
                    // Same as above, for user states, which decide whether the follow button
                    // shows.
                    if(response.isSuccess() && ResponseBean.isSuccess(usersBean)){
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The tag id comes from the Bundle passed to init, and is -1 when the key is absent.
        final long tagId = savedInstanceState.getLong("KEY_L_TAG_ID", -1);
        feedTag = FeedManager.getInstance().getCachedFeedTag(tagId);
        if (feedTag == null) {
            // On a cache miss all tags are queried again, then the cache is read again on the UI
            // thread. If the tag is still missing, or the request fails, the activity closes.
            FeedManager.getInstance().queryFeedTags(getContext(), new ActionTask.ResultCallback<FeedTagsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final FeedTagsResponseBean bean) {
                    if (response.isSuccess() && ResponseBean.isSuccess(bean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                feedTag = FeedManager.getInstance().getCachedFeedTag(tagId);
                                if(feedTag==null) {
                                    finish();
                                    return;
                                }
                                initListView();
                            }
                        });
                    } else {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                }
            });
        } else {
                initListView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling listView lets the refresh callback see that the view is gone.
        listView = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reloadUiNow();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Does nothing until feedTag is set. It replaces the rows with this tag's cached users and resets
        // the page index to 0.
        if (feedTag == null) return;
        adapter.setUsers(FeedManager.getInstance().getFeedTagUsersInCacheByTagId(feedTag.getId()));
        adapter.notifyDataSetChanged();
    }
}
