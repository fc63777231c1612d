/*
 * Shows a paged list of the accounts one user follows, with a follow button on each row. init
 * reads the profile's user id and seeds FollowsModel from UserManager's cached follows. It then
 * wires pull-to-refresh, which replaces the list, and load-more, which appends to it, both in
 * pages of 20. After each change the code calls notifyModelUpdate, and onModelChanged redraws the
 * adapter on the UI thread. FollowAdapter takes its rows from the model and looks up names,
 * avatars and follow relations in UserManager's caches by user id. A follow-button tap goes
 * through follow(), which requires a logged-in user.
 */
package com.valnovio.talrizo.module.profile.follow;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FollowBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.FollowsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.addressbook.AddressBookManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickedListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.LoadMoreUtil.LoadMoreController;
import com.talrizo.core.util.LoadMoreUtil.LoadMoreListener;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

@BindLayout(R.layout.follows)
public class FollowsActivity extends BaseActivityPh<FollowsModel> implements NotificationCenter.NotificationListener {

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Id of the profile whose follows are listed; -1 means none was supplied, and comparing it
     * with the current user's id decides the self-view texts and the search button.
     */
    private long userId;
    /**
     * Set in init; the refresh callback uses it to reset whether more pages exist after the list
     * is replaced.
     */
    LoadMoreController loadMoreController;
    FollowAdapter adapter = new FollowAdapter();

    /**
     * Without a login this only opens the login flow and sends no request. On success it just
     * triggers a redraw, so the button's new state depends on what UserManager's cached stats hold
     * when the row is rebound.
     */
    private void follow(UserStatBean userStat) {

        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(getContext()), null);
            return;
        }

        showDefaultLoading();
        UserManager.getInstance().requestFollowUser(FollowsActivity.this, userStat, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                dismissLoading();
                // Success needs both the transport and the server flag; data may be null here and
                // is handed to showNetworkError as it is.
                if (response.isSuccess() && data != null && data.isSuccess()) {
                    model.notifyModelUpdate();
                } else {
                    ViewUtil.showNetworkError(getContext(), data);
                }
            }
        });

    }

    @Override
    public void onModelChanged() {
        // Posting to the UI thread lets any thread trigger a redraw without touching the adapter
        // directly.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // A missing key yields the -1 default, and the screen closes before any list setup
        // happens.
        userId = savedInstanceState.getLong("KEY_L_USER_ID", -1);
        if (userId == -1) {
            finish();
            return;
        }

        listView.addAboveHeaderView(getLayoutInflater().inflate(R.layout.common_listview_header_placeholder, listView.getAboveHeader(), false));



        // The page size 20 must match the 20 in both hasMore checks below, which treat a full page
        // as a sign that more may exist.
        loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView rv, final LoadMoreUtil.LoadMoreCallback callback) {
                // The id of the last loaded follow is the paging cursor; with an empty list it is
                // 0.
                UserManager.getInstance().loadMoreFollows(getContext(), userId, model.getLastFollowId(), 20, new ActionTask.ResultCallback<FollowsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final FollowsResponseBean data) {
                        if (response.isSuccess() && data != null && data.isSuccess()) {
                            // The append is posted to the UI thread, so the list the adapter reads
                            // only changes there.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    model.addFollows(getContext(), data.getFollows());
                                    model.notifyModelUpdate();
                                }
                            });
                        }

                        // Example: isLast null with 20 rows gives true; isLast null with 15 rows
                        // gives false; isLast false gives true whatever the count. A failed or
                        // null response always gives false.
                        boolean hasMore = data != null && data.isSuccess() && ((data.isLast() != null && !data.isLast()) || (data.getFollows() != null && data.getFollows().size() == 20));
                        callback.setLoadMoreFinished(response.isSuccess() && data != null && data.isSuccess(), hasMore);
                    }
                });
            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UserManager.getInstance().refreshFollows(getContext(), userId, 20, new ActionTask.ResultCallback<FollowsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final FollowsResponseBean data) {
                        if (response.isSuccess() && data != null && data.isSuccess()) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // onDestroy sets listView to null, so a result that arrives
                                    // after the screen is gone is dropped here.
                                    if (listView == null) {
                                        return;
                                    }
                                    listView.setLoading(false);
                                    model.setFollows(getContext(), data.getFollows());
                                    model.notifyModelUpdate();
                                    // The empty state is decided only after a successful refresh;
                                    // a failed refresh keeps the current rows and only shows the
                                    // error.
                                    setNoResultVisible(model.getFollows() == null || model.getFollows().size() == 0);
                                }
                            });

                        } else {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listView == null) {
                                        return;
                                    }
                                    listView.setLoading(false);
                                    ViewUtil.showNetworkError(getContext(), data);
                                }
                            });
                        }

                        boolean hasMore = data != null && data.isSuccess() && ((data.isLast() != null && !data.isLast()) || (data.getFollows() != null && data.getFollows().size() == 20));
                        // The first page resets the load-more state with the same rule as
                        // load-more; a failed refresh turns further loading off.
                        loadMoreController.setHasMore(hasMore);
                    }
                });


            }
        });

        adapter.followListener = new FollowButtonListener() {
            @Override
            public void onFollowButtonClicked(UserStatBean v) {
                follow(v);
            }
        };

        // Seeding from cache shows rows at once; setFollows also starts the fetches of user
        // profiles and stats for them.
        model.setFollows(this, UserManager.getInstance().getCachedFollows(userId));
        listView.setAdapter(adapter);

        // With no cached rows only the loading indicator is shown; with cached rows a refresh
        // starts right away to replace them.
        if (model.getFollows() == null || model.getFollows().size() == 0) {
            listView.setLoading(true);
        }else if (model.getFollows() != null && model.getFollows().size() > 0) {
            listView.refreshNow();
        }

        ((TextView)findViewById(R.id.actionBarTitle)).setText(isSelfProfile()?"我的关注":"Ta的关注");

        adapter.setOnItemClickedListener(new OnItemClickedListener() {
            @Override
            public void onItemClicked(int index, Object item, View anchor) {
                // Only follow rows react. Tapping a row for the current user still logs the click
                // but opens no profile.
                if (item instanceof FollowBean) {
                    long tId = ((FollowBean)item).getToUserId();
                    if (tId != ContextManager.getInstance().getCurrentUser().getId()) {
                        FlowUtil.startUserProfile(getHostInterface(), tId);
                    }

                    EventLogger.logEvent("click_follows_item");
                }
            }
        });

        // Removed again in onDestroy.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_FOLLOW_UPDATE");
        // The empty-state text differs for one's own list and someone else's; it stays hidden
        // until a refresh finds the list empty.
        setNoResultText(isSelfProfile() ?"快点去评论区寻找你的健身小伙伴吧！":"Ta没有关注的人");
        setNoResultVisible(false);

        View searchView = findViewById(R.id.actionBarSearch);
        // Search is offered only on one's own follows list.
        searchView.setVisibility(isSelfProfile() ?View.VISIBLE:View.GONE);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startUserSearch(getHostInterface());

                EventLogger.logEvent("click_follows_search");
            }
        });

    }

    public boolean isSelfProfile(){
        // Calls getCurrentUser() with no null check, so a current user must exist here and at
        // every other call site in this class.
        return userId == ContextManager.getInstance().getCurrentUser().getId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the view is the signal the refresh callbacks check before touching the UI.
        listView = null;

        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    public void onNotification(String type, Object data) {
        // A follow change elsewhere only redraws the rows from the caches; nothing is fetched
        // again.
        if (type.equals("NOTIFICATION_FOLLOW_UPDATE")) {
            model.notifyModelUpdate();
        }
    }

    @Override
    protected void reloadUi(FollowsModel followersModel) {

    }

    public void setNoResultVisible(boolean visible){
        findViewById(R.id.noResult).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected FollowsModel onCreateModel(Bundle savedInstanceState) {
        return new FollowsModel();
    }

    interface FollowButtonListener {
        void onFollowButtonClicked(UserStatBean user);
    }

    /**
     * Inflates follow_item; its child views are looked up again on every bind.
     */
    static class FollowViewHolder extends BaseViewHolder {
        public FollowViewHolder(ViewGroup parent) {
            super(parent, R.layout.follow_item);
        }
    }

    /**
     * Row count and items come straight from model.getFollows(), so the adapter needs a redraw
     * whenever that list changes.
     */
    class FollowAdapter extends ItemAdapter<FollowViewHolder> {

        FollowButtonListener followListener;

        @Override
        public int getRowCount() {
            // A null list counts as zero rows.
            return model.getFollows() != null ? model.getFollows().size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Stable item ids come from the follow record's own id, not from the followed user's
            // id.
            return getItem(position).getId();
        }

        @Override
        public FollowBean getItem(int position) {
            return model.getFollows().get(position);
        }

        @Override
        public void onBindViewHolder(FollowViewHolder vh, int position) {

            View v = vh.itemView;
            LazyLoadingImageView avatar = (LazyLoadingImageView) v.findViewById(R.id.avatar);
            TextView userName = (TextView) v.findViewById(R.id.userName);
            TextView userSign = (TextView) v.findViewById(R.id.userSign);
            TextView followButton = (TextView) v.findViewById(R.id.followButton);

            FollowBean follow = getItem(position);
            UserBean fromUser = UserManager.getInstance().getCachedUser(follow.getFromUserId());
            UserBean toUser = UserManager.getInstance().getCachedUser(follow.getToUserId());
            UserStatBean toUserStat = UserManager.getInstance().getCachedUserState(follow.getToUserId());

            // A user missing from the cache shows an empty name until a later bind finds it.
            String username = toUser!=null? toUser.getUsername():"";
            String contactName = AddressBookManager.getInstance().getContactName(follow.getToUserId());

            SpannableStringBuilder sb = new SpannableStringBuilder();

            sb.append(username);
            // The colour span covers only the username because it is set before the contact name
            // is appended, and EXCLUSIVE_EXCLUSIVE keeps text added at the end outside it.
            // Example: "alice" is coloured, and " (Al)" appended afterwards is not.
            if (username!=null && username.length()>0 && UserStatBean.isV(toUserStat)){
                sb.setSpan(new ForegroundColorSpan(0xffff5566), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Blank or whitespace-only contact names are skipped.
            if (contactName!=null && contactName.trim().length()>0){
                sb.append(" ("+contactName+")");
            }

            userName.setText(sb);
            userSign.setText(toUser !=null && toUser.getSign()!=null ? toUser.getSign().trim() : null);
            // Visibility depends on the trimmed text: a null or whitespace-only sign leaves the
            // view empty and hides it.
            userSign.setVisibility(userSign.length() > 0? View.VISIBLE : View.GONE);

            com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(((ImageView) v.findViewById(R.id.userIdentifier)), toUser);

            // Clearing the bitmap stops a recycled row from keeping the previous user's avatar.
            if (toUser !=null) {
                avatar.setImageId(toUser.getAvatar(), "small2");
            }else {
                avatar.setImageBitmap(null);
            }

            // relation 1: already following, 3: mutual, 0 or 2: not following yet
            if (ContextManager.getInstance().getCurrentUser().getId() == follow.getToUserId() || toUserStat==null) {
                // No button on the current user's own row, nor while no stats are cached for the
                // followed user.
                followButton.setVisibility(View.GONE);
            }else{
                followButton.setVisibility(View.VISIBLE);
                // Only relations 0 and 2 accept taps; rows with relation 1 or 3 show their label
                // on a disabled button.
                followButton.setEnabled(toUserStat!=null && (toUserStat.getRelation() == 0 || toUserStat.getRelation() == 2));

                if (toUserStat.getRelation() == 1) {
                    followButton.setText("已关注");
                } else if (toUserStat.getRelation() == 3) {
                    followButton.setText("互相关注");
                } else if (toUserStat.getRelation() == 0 || toUserStat.getRelation() == 2){
                    followButton.setText("+关注");
                }else{
                    // A relation outside 0 to 3 hides the button entirely.
                    followButton.setVisibility(View.GONE);
                }

            }

            final UserStatBean toUserStatFinal = toUserStat;
            // The listener is set again on every bind because holders are recycled, and it
            // captures this row's stat object.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followListener != null) {
                        followListener.onFollowButtonClicked(toUserStatFinal);
                    }
                }
            });
        }

        @Override
        public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FollowViewHolder(parent);
        }

    }
}
