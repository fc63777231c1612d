/*
 * Shows a paged, pull-to-refresh list of the users who follow one user, with a follow button on
 * each row. init reads the user id, hooks the list's load-more and refresh callbacks to
 * UserManager, and seeds the FansModel from UserManager's cached fans. It then either shows the
 * loading state or starts a refresh. Network results are written into the model on the UI thread,
 * and each change is followed by notifyModelUpdate. onModelChanged redraws the whole adapter, and
 * onDestroy nulls listView so late refresh results can see the screen has closed.
 */
package com.valnovio.talrizo.module.profile.fans;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.NotificationCenter;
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
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.List;

public class FansActivity extends BaseActivityPh<FansModel> implements NotificationCenter.NotificationListener {
    @BindView(R.id.listView)
    RecyclerView listView;
    /**
     * User whose fans are listed; -1 means no id was passed, and init then closes the screen.
     */
    private long userId;

    /**
     * Shows a blocking loader and asks UserManager to follow the row's user. On success it only
     * re-notifies the model, so rows rebind with whatever relation data is cached. On any failure,
     * including a null body, it shows a network error built from the response bean.
     */
    private void follow(UserStatBean userStat) {
        showDefaultLoading();
        UserManager.getInstance().requestFollowUser(FansActivity.this, userStat, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest ar, ActionResponse as, ResponseBean bean) {
                dismissLoading();
                if (as.isSuccess() && bean != null && bean.isSuccess()) {
                    model.notifyModelUpdate();
                } else {
                    ViewUtil.showNetworkError(getContext(), bean);
                }
            }
        });
    }

    /**
     * Binds one row per FollowBean in the model's fan list; the row count is 0 while that list is
     * null.
     */
    class FansAdapter extends ItemAdapter<FansViewHolder> {
        /**
         * Set once in init; clicks are ignored while it is null.
         */
        FollowButtonListener listener;
        @Override
        public int getRowCount() {
            return model.getFans() != null ? model.getFans().size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public FollowBean getItem(int position) {
            return model.getFans().get(position);
        }

        @Override
        public void onBindViewHolder(FansViewHolder holder, int position) {
            View viewRow = holder.itemView;

            final LazyLoadingImageView avatar = (LazyLoadingImageView) viewRow.findViewById(R.id.avatar);
            final TextView userName = (TextView) viewRow.findViewById(R.id.userName);
            final TextView userSign = (TextView) viewRow.findViewById(R.id.userSign);
            final TextView followButton = (TextView) viewRow.findViewById(R.id.followButton);

            // The row's user is the follower (the from-user id). Name, sign, avatar and stat come
            // from UserManager's caches, not from the model's maps, so any of them may be null
            // until cached.
            FollowBean f = getItem(position);
            final UserBean u = UserManager.getInstance().getCachedUser(f.getFromUserId());
            final UserStatBean userStat = UserManager.getInstance().getCachedUserState(f.getFromUserId());

            String nameStr = u != null ? u.getUsername() : "";
            String contactStr = AddressBookManager.getInstance().getContactName(f.getFromUserId());
            final SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(nameStr);
            // The tint covers only the username, because it is applied before the contact name is
            // appended; an empty name gets no span.
            if(nameStr!=null && nameStr.length()>0 && UserStatBean.isV(userStat)){
                sb.setSpan(new ForegroundColorSpan(0xffff5566), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A blank or whitespace-only address-book name is skipped; otherwise a user "ann" with
            // contact "Ann B" shows as "ann (Ann B)".
            if (contactStr != null && contactStr.trim().length()>0) {
                sb.append(" ("+contactStr+")");
            }
            userName.setText(sb);

            userSign.setText(u!=null && u.getSign()!=null ? u.getSign().trim(): null);
            // Checked after setText, so a null or all-whitespace sign hides the line.
            userSign.setVisibility(userSign.length() > 0 ? View.VISIBLE : View.GONE);
            com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier((ImageView)viewRow.findViewById(R.id.userIdentifier), u);
            UserBean tu =  UserManager.getInstance().getCachedUser(f.getToUserId());
            // Clearing the bitmap for an uncached user stops a recycled row from keeping the
            // previous user's avatar.
            if (u != null) {
                avatar.setImageId(u.getAvatar(), "small2");
            } else {
                avatar.setImageBitmap(null);
            }
            // No button shows on the viewer's own row or when no stat is cached. Relation codes 0
            // and 2 give an enabled button, 1 and 3 show a disabled label, and any other code
            // hides it.
            if (ContextManager.getInstance().getCurrentUser().getId() != f.getFromUserId() && userStat != null) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setEnabled(userStat.getRelation() == 2 || userStat.getRelation() == 0);
                if (userStat.getRelation() == 3) {
                    followButton.setText("互相关注");
                } else if (userStat.getRelation() == 1) {
                    followButton.setText("已关注");
                } else if (userStat.getRelation() == 2 || userStat.getRelation() == 0) {
                    followButton.setText("+关注");
                } else {
                    followButton.setVisibility(View.GONE);
                }
            } else {
                followButton.setVisibility(View.GONE);
            }
            // The listener captures this bind's userStat, which may be null; a disabled or hidden
            // button gets no clicks.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onFollowButtonClicked(userStat);
                    }
                }
            });
        }

        @Override
        public FansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FansViewHolder(parent);
        }
    }
    interface FollowButtonListener {
        void onFollowButtonClicked(UserStatBean userStat);
    }

    FansAdapter adapter = new FansAdapter();

    /**
     * Assigned in init; the refresh callback also uses it to reset the has-more flag.
     */
    LoadMoreUtil.LoadMoreController loadMoreHelper;

    @Override
    public void onModelChanged() {
        // Posts the redraw to the UI thread, so a change made on any thread can trigger it.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The id comes from the bundle passed to init; a missing key yields -1, and the screen
        // finishes before any view is set up.
        userId = savedInstanceState.getLong("KEY_L_USER_ID", -1);
        if (userId == -1) {
            finish();
            return;
        }

        setContentView(R.layout.follows);

        View aboveHeader = getLayoutInflater().inflate(R.layout.common_listview_header_placeholder, listView.getAboveHeader(), false);
        listView.addAboveHeaderView(aboveHeader);

        // Pages of 20, each continuing after the id of the last loaded follow, or after 0 when the
        // list is empty.
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loadMoreHelper) {
                UserManager.getInstance().loadMoreFans(getContext(), FansActivity.this.userId, model.getLastFollowId(), 20, new ActionTask.ResultCallback<FollowsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final FollowsResponseBean bean) {
                        boolean hasMore = false;

                        // Fans are appended later on the UI thread, but the load-more state is set
                        // at once on the callback thread, so the helper may finish before the new
                        // rows are added.
                        if (response.isSuccess() && bean != null && bean.isSuccess()) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    model.addFans(getContext(), bean.getFollows());
                                    model.notifyModelUpdate();
                                }
                            });
                        }

                        // More pages are assumed when the server flags this page as not last, or
                        // when exactly 20 follows came back, whatever the flag says. For example,
                        // isLast null with 20 items gives true; isLast null with 19 items gives
                        // false.
                        if (bean != null && bean.isSuccess() && ((bean.isLast() != null && !bean.isLast()) || (bean.getFollows() != null && bean.getFollows().size() == 20))) {
                            hasMore = true;
                        }

                        loadMoreHelper.setLoadMoreFinished(response.isSuccess() && bean != null && bean.isSuccess(), hasMore);
                    }
                });
            }
        });


        // trigger refresh
        listView.setPullToRefreshEnable(true);
        // Refresh replaces the list with the first 20 fans and resets has-more by the same rule as
        // load-more.
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UserManager.getInstance().refreshFans(getContext(), FansActivity.this.userId, 20, new ActionTask.ResultCallback<FollowsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final FollowsResponseBean bean) {
                        boolean hasMore = false;
                        if (response.isSuccess() && bean != null && bean.isSuccess()) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The screen may already be gone when the result arrives.
                                    if (listView == null) {
                                        return;
                                    }
                                    // Loading is cleared on success and on failure; the empty view
                                    // is shown only when a successful refresh returns no fans.
                                    listView.setLoading(false);
                                    model.setFans(getContext(), bean.getFollows());
                                    model.notifyModelUpdate();
                                    setNoResultVisible(model.getFans() == null || model.getFans().size() == 0);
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
                                    ViewUtil.showNetworkError(getContext(), bean);
                                }
                            });
                        }
                        if (bean != null && bean.isSuccess() && ((bean.isLast() != null && !bean.isLast()) || (bean.getFollows() != null && bean.getFollows().size() == 20))) {
                            hasMore = true;
                        }
                        // A failed refresh passes false, because hasMore stays at its initial
                        // value.
                        loadMoreHelper.setHasMore(hasMore);
                    }
                });
            }
        });

        listView.setAdapter(adapter);
        // Following from a row goes through follow and then logs the click.
        adapter.listener = new FollowButtonListener() {
            @Override
            public void onFollowButtonClicked(UserStatBean userStat) {
                follow(userStat);
                EventLogger.logEvent("click_fans_item_follow");
            }
        };

        // start init value.
        List<FollowBean> uses = UserManager.getInstance().getCachedFans(userId);
        // Cached fans show at once. With none cached, the list shows its loading state; otherwise
        // a refresh starts immediately.
        model.setFans(this, uses);
        model.notifyModelUpdate();
        if (model.getFans() == null || model.getFans().size() == 0) {
            listView.setLoading(true);
        } else {
            listView.refreshNow();
        }

        ((TextView) findViewById(R.id.actionBarTitle)).setText(isOwnProfile() ? "我的粉丝" : "Ta的粉丝");

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View view) {
                // Opens the follower's profile unless it is the viewer; the click is logged in
                // both cases.
                if (item instanceof FollowBean) {
                    long userId = ((FollowBean) item).getFromUserId();
                    if (userId != ContextManager.getInstance().getCurrentUser().getId()) {
                        FlowUtil.startUserProfile(getHostInterface(), userId);
                    }
                    EventLogger.logEvent("click_fans_item");
                }
            }
        });
        // Follow changes made elsewhere re-notify the model so the buttons rebind; the listener is
        // removed in onDestroy.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_FOLLOW_UPDATE");
        setNoResultText(isOwnProfile() ? "想知道怎么涨粉吗？\n多跟其他小伙伴互动交流吧！" : "Ta没有粉丝");

        // The empty view starts hidden; only a successful refresh with no fans shows it.
        setNoResultVisible(false);
    }

    /**
     * Compares the listed user against the signed-in user, so it is false while userId is still 0
     * or -1.
     */
    public boolean isOwnProfile() {
        return userId == ContextManager.getInstance().getCurrentUser().getId();
    }

    static class FansViewHolder extends BaseViewHolder {

        public FansViewHolder(ViewGroup itemRoot) {
            super(itemRoot, R.layout.follow_item);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Refresh callbacks check for null here to drop results that arrive after the screen
        // closes.
        listView = null;

        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    protected FansModel onCreateModel(Bundle savedInstanceState) {
        return new FansModel();
    }

    @Override
    protected void reloadUi(FansModel model) {
    }

    @Override
    public void onNotification(String name, Object param) {
        if (name.equals("NOTIFICATION_FOLLOW_UPDATE")) {
            model.notifyModelUpdate();
        }
    }

    public void setNoResultVisible(boolean value) {
        findViewById(R.id.noResult).setVisibility(value ? View.VISIBLE : View.GONE);
    }

}
