/*
 * Shows a group's member list under a header holding the group's moderators and its rule article.
 * init loads the group from cache, builds the header, sets up paging, then shows cached members
 * and starts the first-page fetch. Each successful page load calls requestReloadUi, whose reloadUi
 * copies cached members into the adapter and runs prefetchUsers to fetch missing profiles, follow
 * relations and the rule topic. Those fetches and the follow action rebind the header through
 * bindSidebar and refresh the list on the UI thread. Views are built only from manager caches, so
 * they show blanks until the matching fetch lands.
 */
package com.valnovio.talrizo.module.group.detail;

import android.app.Activity;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupUserBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.GroupUsersResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ListViewUtil;
import com.talrizo.core.util.LoadMoreCallback;
import com.talrizo.core.util.LoadMoreHelper;
import com.talrizo.core.util.LoadMoreListener;
import com.talrizo.core.util.ResponseErrorUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupMoreActivity extends BaseActivityPh {

    /**
     * Set in init from the group cache; when the lookup yields null, init finishes and returns
     * before any layout is set.
     */
    GroupBean group;
    /**
     * Inflated once in init and passed to every bindSidebar call, so the moderator rows and rule
     * block are updated in place rather than reinflated.
     */
    View headerView;

    /**
     * Backs the member list; reloadUi swaps in the cached member list, and its page key drives
     * load-more requests.
     */
    GroupUserAdapter adapter = new GroupUserAdapter(this);

    /**
     * Fills the header with one row per moderator id parsed from getWebmaster, and with the rule
     * block when getBanguiId is set. It can be called repeatedly because rows are reused by index.
     */
    private void bindSidebar(View view) {
        View moderatorContainer = view.findViewById(R.id.moderatorContainer);
        LinearLayout moderatorUserContainer = (LinearLayout) moderatorContainer.findViewById(R.id.moderatorUserContainer);
        List<Long> moderators = parseUserIds(this.group.getWebmaster());
        // A null list means the webmaster string could not be split; both null and empty hide the
        // whole moderator section.
        if (moderators == null || moderators.isEmpty()) {
            moderatorContainer.setVisibility(View.GONE);
        } else {
            moderatorContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < moderators.size(); i++) {
                Long moderatorUserId = moderators.get(i);
                View v;
                // Reuses the row already at this index and inflates one only when the container
                // has fewer children than moderators. Inflating with attachToRoot false leaves the
                // parent null, which is what the check below detects before adding it.
                if (i < moderatorUserContainer.getChildCount()) {
                    v = moderatorUserContainer.getChildAt(i);
                } else {
                    v = LayoutInflater.from(moderatorUserContainer.getContext()).inflate(R.layout.group_more_user, moderatorUserContainer, false);
                }
                if (v.getParent() == null) {
                    moderatorUserContainer.addView(v);
                }
                bindUserView(v, moderatorUserId, true);
            }
            // Rows left from an earlier bind with more moderators are hidden, not removed; e.g. 3
            // children and 2 moderators hides child 2.
            for (int i = moderators.size(); i < moderatorUserContainer.getChildCount(); i++) {
                moderatorUserContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }

        View ruleContainer = view.findViewById(R.id.ruleContainer);
        Long banguiId = this.group.getBanguiId();
        if (banguiId == null) {
            ruleContainer.setVisibility(View.GONE);
        } else {
            ruleContainer.setVisibility(View.VISIBLE);

            TextView ruleText = (TextView) view.findViewById(R.id.ruleText);
            View ruleMore = view.findViewById(R.id.ruleMore);

            // The rule text comes only from the topic cache. Until prefetchUsers has fetched the
            // topic, the text is null and tapping "more" does nothing; the topic callback then
            // rebinds the header.
            final GroupTopicBean article = GroupManager.getInstance().getCachedGroupTopic(banguiId);
            ruleText.setText(article != null ? GroupTopicBean.getFirstContentText(article) : null);
            ruleMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (article != null) {
                        FlowUtil.startTopicDetail(getActivity(), article, (Long) null);
                    }
                }
            });
        }
    }

    /**
     * Binds one user row from the cached profile and relation. All listeners are reassigned on
     * every call because the same row can be bound to a different id later.
     */
    void bindUserView(View v, final long id, final boolean trackFollow) {
        LazyLoadingImageView avatar = (LazyLoadingImageView) v.findViewById(R.id.avatar);
        TextView userName = (TextView) v.findViewById(R.id.userName);

        final UserBean user = UserManager.getInstance().getCachedUser(id);

        if (user != null) {
            avatar.setImageId(user.getAvatar(), "small2");
            userName.setText(user.getUsername());
            // Gender 2 shows the female icon and 1 the male icon; any other value clears the
            // right-hand drawable, so a reused row drops its previous icon.
            if (user.getGender() == 2) {
                userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.female, 0);
            } else if (user.getGender() == 1) {
                userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.male, 0);
            } else {
                userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

        } else {
            // With no cached profile, the avatar and name are blanked until a fetch callback
            // rebinds the row.
            avatar.setImageBitmap(null);
            userName.setText(null);
        }

        View addButtonContainer = v.findViewById(R.id.addButtonContainer);
        final UserStatBean relation = UserManager.getInstance().getCachedUserState(id);
        // No follow button for unknown relations or for the current user
        if (relation == null || id == ContextManager.getInstance().getCurrentUser().getId()) {
            // The empty listener replaces any handler left on this row by an earlier bind for a
            // followable user.
            addButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            addButtonContainer.setVisibility(View.GONE);
        } else {

            addButtonContainer.setVisibility(View.VISIBLE);
            TextView addText = (TextView) addButtonContainer.findViewById(R.id.addText);
            // Label and colour follow the relation, and the button is disabled once followed, so a
            // tap can only start a follow, never an unfollow.
            final boolean followed = UserStatBean.isFollowed(relation);
            addText.setText(followed?"已关注":"+ 关注");
            addText.setTextColor(followed ? Color.rgb(216, 216, 218) : Color.rgb(0, 204, 187));
            addButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!followed) {
                        toggleFollow(relation, trackFollow);
                    }
                }
            });
            addButtonContainer.setEnabled(!followed);
        }

        com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier((ImageView) v.findViewById(R.id.userIdentifier), user);

        // The preview opens only when a cached profile has an avatar; the row click below opens
        // the profile by id even when no profile is cached.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null && user.getAvatar() != null) {
                    FlowUtil.startImagePreview((Activity) GroupMoreActivity.this.getActivity(), user.getAvatar());
                }
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startUserProfile(getActivity(), id);
            }
        });
    }

    /**
     * Sends a follow request behind a loading indicator. On success, both the header and the list
     * are rebound so their follow buttons reread relation state.
     */
    void toggleFollow(UserStatBean relation, boolean trackFollow) {
        showLoading();
        UserManager.getInstance().requestFollowUser(this, relation, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest session, ActionResponse transInfo, ResponseBean data) {
                // Called in the callback before any thread switch; only the view rebinding is
                // posted to the UI thread.
                hideLoading();
                if (transInfo.isSuccess() && data != null && data.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindSidebar(headerView);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // The response passed to the error display may be null.
                    ViewUtil.showNetworkError(getContext(), data);
                }
            }
        });
        // The event is logged as soon as the request is sent, whatever its outcome; trackFollow
        // only selects which of the two event codes is used.
        if (trackFollow) {
            EventLogger.logEvent(this.getContext(), "24_1");
        } else {
            EventLogger.logEvent(this.getContext(), "24_2");
        }
    }

    // Parses comma-separated user ids, skipping malformed entries; null if the string can't be split
    private List<Long> parseUserIds(String str) {
        List<Long> ret = null;
        try {
            // Example: "12,abc,34" gives [12, 34], and "12, 34" gives only [12] because " 34" with
            // its space fails to parse.
            String[] ids = str.split(",");
            ret = new ArrayList<Long>(ids.length);
            for (String uid : ids) {
                try {
                    ret.add(Long.parseLong(uid));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * This runs on every reloadUi, so it asks only for users, relations and the rule article that
     * are not cached yet. Each successful fetch rebinds the sidebar, and the user fetches also
     * refresh the list.
     */
    private void prefetchUsers() {
        // The cache checks run off the UI thread; each of the three callbacks posts back to the UI
        // thread before touching views.
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // Collect moderators and members whose profile or relation is not cached yet
                final List<Long> toFetch = new ArrayList<Long>();
                final List<Long> toFetchRelations = new ArrayList<Long>();
                List<Long> moderators = parseUserIds(group.getWebmaster());
                if (moderators != null) {
                    for (Long uid : moderators) {
                        if (UserManager.getInstance().getCachedUser(uid) == null) {
                            toFetch.add(uid);
                        }
                        if (UserManager.getInstance().getCachedUserState(uid) == null) {
                            toFetchRelations.add(uid);
                        }
                    }
                }
                List<GroupUserBean> groupUsers = GroupManager.getInstance().getCachedGroupUser(group.getId());
                if (groupUsers != null) {
                    for (GroupUserBean gu : groupUsers) {
                        if (UserManager.getInstance().getCachedUser(gu.getUserId()) == null) {
                            toFetch.add(gu.getUserId());
                        }
                        if (UserManager.getInstance().getCachedUserState(gu.getUserId()) == null) {
                            toFetchRelations.add(gu.getUserId());
                        }
                    }
                }
                if (toFetch.size() > 0) {
                    UserManager.getInstance().fetchUsers(getContext(), toFetch, new ActionTask.DualResultCallback<List<UserBean>, Boolean>() {
                        @Override
                        public void actionFinished(ActionRequest session, ActionResponse transInfo, List<UserBean> data, Boolean stateInfo) {
                            // Only transport success is checked; the rebind simply rereads
                            // whatever profiles the cache now holds.
                            if (transInfo.isSuccess()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindSidebar(headerView);

                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }
                if (toFetchRelations.size() > 0) {
                    UserManager.getInstance().queryUserStates(getContext(), toFetchRelations, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest session, ActionResponse transInfo, UserStatsResponseBean data) {
                            if (transInfo.isSuccess()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindSidebar(headerView);

                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }
                Long banguiId = group.getBanguiId();
                if (banguiId != null && GroupManager.getInstance().getCachedGroupTopic(banguiId) == null) {
                    GroupManager.getInstance().queryTopic(getContext(), banguiId, new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest session, ActionResponse transInfo, GroupTopicResponseBean data) {
                            // The topic result is gated on the response body's success instead.
                            // Only the header is rebound because the member list does not show the
                            // topic.
                            if (data != null && data.isSuccess()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindSidebar(headerView);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the first page of 20 members. On success, requestReloadUi reloads the list from
     * cache and prefetches, then the paging helper is told whether more pages exist.
     */
    private void loadGroupUsers() {
        GroupManager.getInstance().refreshGroupUsers(this.getContext(), this.group.getId(), 20, new ActionTask.ResultCallback<GroupUsersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest session, ActionResponse transInfo, GroupUsersResponseBean data) {
                boolean succ = data != null && data.isSuccess();
                if (succ) {
                    requestReloadUi();

                    boolean hasMore = false;
                    // More pages are assumed when isLast is explicitly false or a full page of 20
                    // came back. E.g. isLast null with 20 users gives true, isLast true with 12
                    // users gives false, and isLast true with 20 users still gives true.
                    if (!(data.isLast() != null && !data.isLast()) && !(data.getGroupUsers() != null && data.getGroupUsers().size() == 20)) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }

                    loadMoreHelper.setHasMore(hasMore);
                } else {
                    ResponseErrorUtil.showError(getContext(), data);
                }
            }
        });
    }

    LoadMoreHelper loadMoreHelper;

    @Override
    protected void reloadUi(ModelNotifier transInfo) {
        // The list is filled from the cache, not from response objects, so fetched pages reach it
        // only through requestReloadUi.
        adapter.groupUsers = GroupManager.getInstance().getCachedGroupUser(group.getId());
        adapter.notifyDataSetChanged();

        // Prefetch runs on every reload, so each newly loaded page triggers fetches for its
        // uncached users and relations.
        prefetchUsers();
    }

    @Override
    protected ModelNotifier createModel(Bundle bundle) {
        // Returns no model; the screen reads the manager caches directly.
        return null;
    }

    @Override
    protected void init(Bundle bundle) {
        // The group must already be cached under the id passed as the KEY_L_GROUP_ID extra;
        // otherwise the screen closes before setContentView.
        this.group = GroupManager.getInstance().getCachedGroup(bundle.getLong("KEY_L_GROUP_ID"));
        if (this.group == null) {
            finish();
            return;
        }
        setContentView(R.layout.group_more);

        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(group.getTitle());

        ListView listView = (ListView) findViewById(R.id.listView);

        // The header and footer are added before setAdapter below; the header is also the root for
        // every later bindSidebar call.
        headerView = this.getLayoutInflater().inflate(R.layout.group_more_header, null);
        listView.addHeaderView(headerView);

        listView.addFooterView(this.getLayoutInflater().inflate(R.layout.common_placeholder_10dp, null));

        // The first bind uses only what is cached; missing users and the rule text fill in when
        // the prefetchUsers callbacks rebind.
        bindSidebar(headerView);

        // The page size of 20 matches the size used in both hasMore checks and in loadGroupUsers.
        loadMoreHelper = ListViewUtil.setupLoadMore(listView, 20, new LoadMoreListener() {
            @Override
            public void onLoadMore(ListView listView, final LoadMoreCallback callback) {
                // Each next page is requested from the adapter's page key. A failed load reports
                // succ false with hasMore false to the callback.
                GroupManager.getInstance().loadMoreGroupUsers(getContext(), group.getId(), adapter.getPageKey(), 20, new ActionTask.ResultCallback<GroupUsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest session, ActionResponse transInfo, GroupUsersResponseBean data) {
                        boolean succ = data != null && data.isSuccess();
                        if (succ) {
                            requestReloadUi();
                        }
                        boolean hasMore = false;
                        if (!succ) {
                            hasMore = false;
                        } else if (!(data.isLast() != null && !data.isLast()) && !(data.getGroupUsers() != null && data.getGroupUsers().size() == 20)) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }

                        callback.onLoadFinished(succ, hasMore);
                    }
                });
            }
        });
        listView.setAdapter(adapter);
        // Shows the cached members at once, before the network refresh below replaces them.
        requestReloadUi();

        loadGroupUsers();
    }

}
