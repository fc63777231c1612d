/*
 * Shows the current user's fans in two sections, recently gained fans first and then the remaining
 * cached fans, with a follow toggle on each row. The data lives in UserManager: reloadFansData
 * copies the new-fan ids and cached fan follows into fields on the UI thread, reloadUi turns them
 * into adapter sections, and loadUnknownUsers fetches missing profiles or follow states and then
 * redraws. Pull-to-refresh chains a new-fans refresh with a first-page fans refresh, while
 * load-more pages older fans after the last cached follow id. Leaving with back clears the new-fan
 * list in the manager.
 */
package com.valnovio.talrizo.module.message.fans;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FollowBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.FollowsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.addressbook.AddressBookManager;
import com.talrizo.core.business.common.ContextManager;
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
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageNewFansActivity extends BaseActivityPh {


    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Ids from getNewFansUsers. This can be null, and loadUnknownUsers and reloadUi check for that
     * before iterating it.
     */
    List<Long> newFanIds;
    /**
     * Cached follow records for the current user's fans. getFromUserId gives the fan's id, and the
     * last record's id is the cursor for load-more.
     */
    List<FollowBean> myFans;

    FansAdapter fansAdapter = new FansAdapter();

    /**
     * Used as the size of the first fans page on refresh, as the size of each load-more page, and
     * as the count that hasMore compares results against.
     */
    int pageSize = 20;

    /**
     * Collects every referenced id whose profile or follow state is missing from the UserManager
     * cache into two de-duplicating lists. Each follow is checked in both directions, skipping
     * zero ids. At most two requests go out, one per list. Each success only redraws the adapter,
     * because rows read the cache at bind time.
     */
    private void loadUnknownUsers() {
        UniqueList<Long> unknownUserIds = new UniqueList<Long>();
        UniqueList<Long> unknownUserStateIds = new UniqueList<Long>();

        if (newFanIds != null) {
            for (Long userId : newFanIds) {
                if (UserManager.getInstance().getCachedUser(userId)==null) {
                    unknownUserIds.add(userId);
                }
                if (UserManager.getInstance().getCachedUserState(userId)==null) {
                    unknownUserStateIds.add(userId);
                }
            }
        }
        if (myFans != null) {
            for (FollowBean followBean : myFans) {
                if (followBean.getFromUserId()!=0) {
                    if (UserManager.getInstance().getCachedUser(followBean.getFromUserId())==null) {
                        unknownUserIds.add(followBean.getFromUserId());
                    }
                    if (UserManager.getInstance().getCachedUserState(followBean.getFromUserId())==null) {
                        unknownUserStateIds.add(followBean.getFromUserId());
                    }
                }
                if (followBean.getToUserId()!=0) {
                    if (UserManager.getInstance().getCachedUser(followBean.getToUserId())==null) {
                        unknownUserIds.add(followBean.getToUserId());
                    }
                    if (UserManager.getInstance().getCachedUserState(followBean.getToUserId())==null) {
                        unknownUserStateIds.add(followBean.getToUserId());
                    }
                }
            }
        }

        // An empty list sends no request, so a fully cached screen makes no network calls here.
        if (unknownUserIds.size()>0) {
            UserManager.getInstance().queryUsers(getContext(), unknownUserIds, new ActionTask.ResultCallback<UsersResponseBean>(){
                @Override
                public void actionFinished(ActionRequest request, ActionResponse resp, UsersResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        // Posting through MainThreadUtil keeps the adapter change on the UI
                        // thread, whatever thread the callback runs on.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fansAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }

        if (unknownUserStateIds.size()>0) {
            UserManager.getInstance().queryUserStates(getContext(), unknownUserStateIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse resp, UserStatsResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fansAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Reads the fields, rebuilds the sections and then looks up missing users, all in one
     * runnable. This order lets loadUnknownUsers see the lists that were just displayed.
     */
    private void reloadFansData() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newFanIds = UserManager.getInstance().getNewFansUsers();
                // Requires a logged-in user, because getCurrentUser is dereferenced without a null
                // check.
                myFans = UserManager.getInstance().getCachedFans(ContextManager.getInstance().getCurrentUser().getId());
                reloadUiNow();
                loadUnknownUsers();
            }
        });
    }

    /**
     * Toggles following based on the cached state: a followed user gets a cancel request, and
     * anyone else gets a follow request. A loading indicator covers the request. On success only
     * the adapter is redrawn, and rows then re-read their cached state. On failure a network error
     * is shown. A null state, which a row passes when none is cached, does nothing.
     */
    private void handleFollow(final UserStatBean userStateBean) {
        if (userStateBean != null) {
            if (UserStatBean.isFollowed(userStateBean)) {
                showDefaultLoading();
                UserManager.getInstance().requestCancelFollow(getContext(), userStateBean, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse resp, ResponseBean result) {
                        // Dismissed before the result is checked, so the indicator closes on both
                        // success and failure.
                        dismissLoading();
                        if (ResponseBean.isSuccess(result)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fansAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            showNetworkError(result);
                        }
                    }
                });
            } else {
                showDefaultLoading();
                UserManager.getInstance().requestFollowUser(getContext(), userStateBean, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse resp, ResponseBean result) {
                        // Same handling as the cancel branch: dismiss, then redraw on success or
                        // show the error.
                        dismissLoading();
                        if (ResponseBean.isSuccess(result)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fansAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            showNetworkError(result);
                        }
                    }
                });
            }
        }

    }

    /**
     * Chains two requests. The new-fans list is refreshed first, and only if that succeeds is the
     * current user's first page of pageSize fans refreshed. A non-null caller callback receives
     * the fans-page result on success, or the failed new-fans result otherwise.
     */
    private void refresh(final ActionTask.ResultCallback<FollowsResponseBean> callback) {

        UserManager.getInstance().refreshNewFans(getContext(), new ActionTask.ResultCallback<FollowsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse resp, FollowsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    UserManager.getInstance().refreshFans(getContext(), ContextManager.getInstance().getCurrentUser().getId(), pageSize, new ActionTask.ResultCallback<FollowsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse resp, FollowsResponseBean result) {
                            if (callback!=null) {
                                callback.actionFinished(request, resp, result);
                            }
                        }
                    });
                } else {
                    if (callback!=null) {
                        callback.actionFinished(request, resp, result);
                    }
                }
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.message_new_fans);

        setNoResultText("想知道怎么涨粉吗？\n多跟其他小伙伴互动交流吧！");

        // Clicks on any row's follow button go to handleFollow with that row's cached follow
        // state.
        fansAdapter.followListener = new FansAdapter.OnFollowButtonClickListener() {
            @Override
            public void onFollowButtonClicked(UserStatBean userStateBean) {
                handleFollow(userStateBean);
            }
        };

        // The controller is kept so that the pull-to-refresh handler can reset whether more pages
        // remain.
        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                // With no cached fans the cursor stays 0, and that 0 is what is sent as
                // lastFollowId.
                long lastFollowId=0;
                if (myFans!=null && myFans.size()>0) {
                    lastFollowId = myFans.get(myFans.size()-1).getId();
                }
                UserManager.getInstance().loadMoreFans(getContext(), ContextManager.getInstance().getCurrentUser().getId(), lastFollowId, pageSize, new ActionTask.ResultCallback<FollowsResponseBean>(){
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse resp, FollowsResponseBean result) {
                        boolean success = ResponseBean.isSuccess(result);
                        // Because of the && short-circuit, result's fields are read only when the
                        // response succeeded.
                        boolean hasMore = success && ResponseBean.hasMore(result.isLast(), result.getFollows(), pageSize);

                        if (success) {
                            // The new page appears by re-reading the cached fans from UserManager,
                            // not by appending result to the list directly.
                            reloadFansData();
                        }
                        if (callback!=null) {
                            callback.setLoadMoreFinished(success, hasMore);
                        }
                    }
                });
            }
        });


        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(new ActionTask.ResultCallback<FollowsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse resp, FollowsResponseBean result) {
                        // Stops the pull-to-refresh indicator before the result is examined, on
                        // both success and failure.
                        listView.setLoading(false);
                        boolean hasMore = false;
                        boolean success = ResponseBean.isSuccess(result);
                        if (success) {
                            hasMore = ResponseBean.hasMore(result.isLast(), result.getFollows(), pageSize);
                        }
                        if (success) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reloadFansData();
                                    // The empty-state notice is shown only when neither section
                                    // has any rows.
                                    setNoResultVisibility(fansAdapter.getRowCount()==0);
                                }
                            });
                        } else {
                            showNetworkError(result);
                        }
                        // This also runs on failure with hasMore still false, so load-more stays
                        // off after a failed refresh.
                        loadMoreController.setHasMore(hasMore);
                    }
                });
            }
        });

        listView.setAdapter(fansAdapter);
        // Cached data is shown first and a refresh always starts afterwards. Only the flag passed
        // to refresh depends on whether the adapter ended up empty.
        reloadFansData();
        if (fansAdapter.getRowCount()==0) {
            listView.refresh(true);
        } else {
            listView.refresh(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // New fans are cleared only when leaving by back, and only after the default back handling
        // has run.
        UserManager.getInstance().clearNewFans();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the rows from the current fields. reloadFansData is not called, so UserManager
        // is not re-read here.
        reloadUiNow();
    }

    /**
     * Builds up to two sections, and empty sections are left out entirely. Follows with a zero
     * fromUserId are skipped. For example, newFanIds [5, 7] and fans from users 7 and 9 give a
     * new-fans section [5, 7] and a my-fans section [9]. If there are no new fans, the list starts
     * at the my-fans header.
     */
    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        Section<Long> newFansSection = new Section<Long>();
        newFansSection.setTitle("新的粉丝");
        newFansSection.setItems(newFanIds);
        UniqueList<Long> uniqueIdsToCheck = new UniqueList<Long>();
        if (newFanIds!=null) {
            uniqueIdsToCheck.addAll(newFanIds);
        }

        // users already listed as new fans are left out of the "my fans" section
        Section<Long> myFansSection = new Section<Long>();
        myFansSection.setTitle("我的粉丝");
        if (myFans!=null) {
            for (FollowBean follow : myFans) {
                if (follow.getFromUserId()!=0 && !uniqueIdsToCheck.contains(follow.getFromUserId())) {
                    myFansSection.getItems().add(follow.getFromUserId());
                }
            }
        }

        List<Section<Long>> sections = new ArrayList<Section<Long>>();
        if (newFansSection.getItems().size()>0) {
            sections.add(newFansSection);
        }
        if (myFansSection.getItems().size()>0) {
            sections.add(myFansSection);
        }

        fansAdapter.setSections(sections);
        fansAdapter.notifyDataSetChanged();
    }


    /**
     * Field initializers run after the super constructor, so findViewById here looks in the view
     * the base holder has already set up.
     */
    static class FansHeaderViewHolder extends BaseViewHolder {
        TextView titleView = (TextView) findViewById(R.id.headerTitle);

        public FansHeaderViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    /**
     * One fan row. As in the header holder, all child views are looked up once when the holder is
     * created.
     */
    static class FollowItemViewHolder extends BaseViewHolder {
        LazyLoadingImageView avatarView = (LazyLoadingImageView) findViewById(R.id.avatar);
        TextView nameView = (TextView) findViewById(R.id.userName);
        TextView signView = (TextView) findViewById(R.id.userSign);
        TextView followButton = (TextView) findViewById(R.id.followButton);
        ImageView identifierView = (ImageView) findViewById(R.id.userIdentifier);
        View dividerView = findViewById(R.id.divider);


        public FollowItemViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    /**
     * A sectioned adapter over user ids. Each row is drawn from the UserManager and address-book
     * caches at bind time, so notifyDataSetChanged is enough to show newly fetched data. The
     * activity sets followListener, which may be null.
     */
    static class FansAdapter extends SectionAdapter<Long, FansHeaderViewHolder, FollowItemViewHolder> {
        public interface OnFollowButtonClickListener {void onFollowButtonClicked(UserStatBean userStateBean);}
        OnFollowButtonClickListener followListener;

        @Override
        public FansHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return new FansHeaderViewHolder(parent, R.layout.message_new_fans_header);
        }

        @Override
        public FollowItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new FollowItemViewHolder(parent, R.layout.follow_item);
        }

        @Override
        public void onBindHeaderViewHolder(FansHeaderViewHolder viewHolder, int sectionIndex, boolean isSticky) {
            Section<Long> section = getSection(sectionIndex);
            viewHolder.titleView.setText(section.getTitle());
        }

        @Override
        public void onBindItemViewHolder(FollowItemViewHolder viewHolder, int sectionIndex, final int itemIndex) {
            // Both the profile and the state may be missing until loadUnknownUsers completes. The
            // avatar, sign, name and button below each handle a missing profile or state.
            final long userId = getSectionItem(sectionIndex, itemIndex);
            final UserBean userBean = UserManager.getInstance().getCachedUser(userId);
            final UserStatBean userState = UserManager.getInstance().getCachedUserState(userId);
            viewHolder.avatarView.setImageId(userBean !=null?userBean.getAvatar():null, "small2");
            viewHolder.signView.setText(userBean !=null? userBean.getSign():null);
            viewHolder.signView.setVisibility(userBean !=null && userBean.getSign()!=null && userBean.getSign().trim().length()>0?View.VISIBLE:View.GONE);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            String userNameStr = userBean !=null? userBean.getUsername():"";
            String contactName = AddressBookManager.getInstance().getContactName(userId);
            spannableStringBuilder.append(userNameStr);
            // The name is tinted only when it is non-empty and isV holds for the state. The
            // contact name is appended after the exclusive span ends, so it stays untinted.
            if (userNameStr!=null && userNameStr.length()>0 && UserStatBean.isV(userState)) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFFF5566), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (contactName!=null && contactName.trim().length()>0) {
                spannableStringBuilder.append(" ("+contactName+")");
            }
            viewHolder.nameView.setText(spannableStringBuilder);
            ViewUtil.updateUserIdentifier(viewHolder.identifierView, userBean);

            // The button is hidden on the user's own row and while no state is cached. Relation 0
            // or 2 shows an enabled follow button, relation 1 or 3 shows a disabled label, and any
            // other value hides the button.
            if (ContextManager.getInstance().getCurrentUser().getId()==userId || userState==null) {
                viewHolder.followButton.setVisibility(View.GONE);
            } else {
                viewHolder.followButton.setVisibility(View.VISIBLE);
                viewHolder.followButton.setEnabled(userState.getRelation()==2 || userState.getRelation()==0);
                if (userState.getRelation()== 3) {
                    viewHolder.followButton.setText("互相关注");
                } else if (userState.getRelation()== 1) {
                    viewHolder.followButton.setText("已关注");
                } else if (userState.getRelation()== 2 || userState.getRelation()== 0) {
                    viewHolder.followButton.setText("+关注");
                } else {
                    viewHolder.followButton.setVisibility(View.GONE);
                }
            }
            // The click listener is replaced on every bind, so a recycled holder acts on the state
            // captured for its current row. That state is null when the button is hidden.
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followListener!=null) {
                        followListener.onFollowButtonClicked(userState);
                    }
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    FlowUtil.startUserProfile(AppUtil.getIContext(v.getContext()), userId);
                }
            });
            // Hides the divider under the last row of each section. For a three-item section, only
            // item index 2 has no divider.
            viewHolder.dividerView.setVisibility(itemIndex==getSection(sectionIndex).size()-1?View.GONE:View.VISIBLE);
        }

    }
}
