/*
 * Shows people the user might follow in four sections (coach, master and hot recommendations, plus
 * nearby users), each with four fixed slots, and offers invite or import buttons for contacts, QQ,
 * Weibo and WeChat. init inflates the layout, caches the slot views and, when a last location is
 * known, starts two network loads. Each load's success callback copies fresh lists out of
 * UserManager through loadRecommendLists and redraws through reloadUiNow. After starting them,
 * init renders at once from what UserManager already holds. Only coach slots carry a follow
 * button; a successful follow re-reads the coach list and redraws, so that user drops out.
 */
package com.valnovio.talrizo.module.feed.feedfollows;

import android.os.Bundle;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.location.LocationManager;
import com.talrizo.location.LocationState;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.RecommendUserBean;
import com.talrizo.core.bean.response.RecommendUserResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserLoactionBean;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.wbapi.IWeiboApi;

import java.util.List;

public class AddMoreFollowsActivity extends BaseActivityPh {

    /**
     * Nearby entries with distances, replaced by each loadRecommendLists call; reloadUi calls
     * size() on it, so it must be set before any redraw.
     */
    private List<UserLoactionBean> nearbyUsers;
    /**
     * Slot views for one section, filled by findSlotViews as two rows of two. reloadUi fills them
     * front to back, and each section shows at most four users.
     */
    private LinearLayout[] coachSlots = new LinearLayout[4];
    /**
     * Coach recommendations (category 1). They are replaced by loadRecommendLists and by
     * reloadCoachRecommends after a follow.
     */
    private List<RecommendUserBean> coachRecommends;
    private LinearLayout[] masterSlots = new LinearLayout[4];
    private List<RecommendUserBean> masterRecommends;
    private LinearLayout[] hotSlots = new LinearLayout[4];
    private List<RecommendUserBean> hotRecommends;
    private LinearLayout[] nearbySlots = new LinearLayout[4];

    /**
     * Binds one slot for the master, hot and nearby sections. The follow control is hidden, so
     * tapping anywhere on the slot opens the profile. A null nearbyItem leaves the distance line
     * hidden.
     */
    private void bindNearbyItem(LinearLayout slot, final UserBean userInfo, UserStatBean status, final UserLoactionBean nearbyItem) {
        slot.setVisibility(View.VISIBLE);


        final LazyLoadingImageView friendAvatar = (LazyLoadingImageView) slot.findViewById(R.id.friendAvatar);
        // Slots are reused across redraws, so clearing the bitmap first keeps the previous user's
        // avatar from showing while the new image loads.
        friendAvatar.setImageBitmap(null);
        friendAvatar.setImageId(userInfo.getAvatar(), "small");
        final ImageView coachIcon = (ImageView) slot.findViewById(R.id.identifierCoach);
        setIdentifierIcon(coachIcon, userInfo);

        final TextView friendName = (TextView) slot.findViewById(R.id.friendName);
        friendName.setText(userInfo.getUsername());

        slot.findViewById(R.id.followButtonFrame).setVisibility(View.GONE);

        final TextView friendDistance = (TextView) slot.findViewById(R.id.friendDistance);
        // Reset to GONE before the null check because a reused slot may still show a distance from
        // an earlier bind. Only the nearby section passes a location entry; its formatted distance
        // gets a fixed suffix.
        friendDistance.setVisibility(View.GONE);
        if (nearbyItem != null) {
            friendDistance.setVisibility(View.VISIBLE);
            friendDistance.setText(FormatUtil.formatDistance(nearbyItem.getDistance())+ "以内");
        }

        // Copied into a final local so the anonymous listener can capture it.
        final long userId = userInfo.getId();
        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(userId);
            }
        });

    }


    /**
     * Binds a coach slot: the recommendation reason takes the distance line, and a follow button
     * acts on the cached followStatus. Only the avatar, not the whole slot, opens the profile.
     */
    private void bindRecommendItem(LinearLayout slot, final UserBean userInfo, final RecommendUserBean recommendItem, final UserStatBean followStatus) {
        slot.setVisibility(View.VISIBLE);

        final LazyLoadingImageView friendAvatar = (LazyLoadingImageView) slot.findViewById(R.id.friendAvatar);
        friendAvatar.setImageBitmap(null);
        friendAvatar.setImageId(userInfo.getAvatar(), "small");
        final ImageView coachIcon = (ImageView) slot.findViewById(R.id.identifierCoach);
        setIdentifierIcon(coachIcon, userInfo);

        final TextView friendName = (TextView) slot.findViewById(R.id.friendName);
        friendName.setText(userInfo.getUsername());


        final TextView friendDistance = (TextView) slot.findViewById(R.id.friendDistance);
        // A null reason gives empty text and a GONE view, so the row collapses instead of showing
        // a blank line.
        friendDistance.setText(recommendItem.getReason() != null ? recommendItem.getReason() : "");
        friendDistance.setVisibility(recommendItem.getReason() != null ? View.VISIBLE : View.GONE);

        // Shown explicitly for every coach entry, since slots are reused and may have been hidden
        // before.
        slot.findViewById(R.id.followButton).setVisibility(View.VISIBLE);
        slot.findViewById(R.id.followButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUser(followStatus);
            }
        });

        final long userId = userInfo.getId();
        friendAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(userId);
            }
        });

    }

    /**
     * Forwards to sendFollowRequest with no extra checks.
     */
    private void followUser(UserStatBean status) {
        sendFollowRequest(status);
    }

    /**
     * Shows the loading indicator while UserManager sends the follow. The callback always hides
     * it, then takes one of two outcomes: on transport and response success it reloads the coach
     * list and redraws. Otherwise, including a null response, it shows a network error built from
     * the response.
     */
    private void sendFollowRequest(final UserStatBean status) {
        EventLogger.logEvent("0__251_181");
        showLoading();
        UserManager.getInstance().requestFollowUser(AddMoreFollowsActivity.this, status, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest requestContext, ActionResponse resultStatus, ResponseBean response) {
                hideLoading();
                if (resultStatus.isSuccess() && response != null && response.isSuccess()) {
                    reloadCoachRecommends();
                    reloadUiNow();
                } else {
                    ViewUtil.showNetworkError(getContext(), response);
                }
            }
        });

    }

    /**
     * Refreshes all four backing lists from UserManager: the nearby list plus recommendation
     * copies for categories 1, 2 and 3, which feed the coach, master and hot sections. It must run
     * before reloadUi, which dereferences every list.
     */
    final void loadRecommendLists() {
        nearbyUsers = UserManager.getInstance().getNearbyUsers();

        coachRecommends = UserManager.getInstance().getRecommendUsersCopy(1);
        masterRecommends = UserManager.getInstance().getRecommendUsersCopy(2);
        hotRecommends = UserManager.getInstance().getRecommendUsersCopy(3);
    }

    /**
     * Each section has two line containers that both contain recommend0 and recommend1. Each
     * lookup therefore goes through the line container first, since a direct findViewById on a
     * repeated id would not reach the second line's slots. It must run after setContentView.
     */
    private void findSlotViews() {
        coachSlots[0] = (LinearLayout) findViewById(R.id.coachline0).findViewById(R.id.recommend0);
        coachSlots[1] = (LinearLayout) findViewById(R.id.coachline0).findViewById(R.id.recommend1);
        coachSlots[2] = (LinearLayout) findViewById(R.id.coachline1).findViewById(R.id.recommend0);
        coachSlots[3] = (LinearLayout) findViewById(R.id.coachline1).findViewById(R.id.recommend1);

        masterSlots[0] = (LinearLayout) findViewById(R.id.masterLine0).findViewById(R.id.recommend0);
        masterSlots[1] = (LinearLayout) findViewById(R.id.masterLine0).findViewById(R.id.recommend1);
        masterSlots[2] = (LinearLayout) findViewById(R.id.masterLine1).findViewById(R.id.recommend0);
        masterSlots[3] = (LinearLayout) findViewById(R.id.masterLine1).findViewById(R.id.recommend1);

        hotSlots[0] = (LinearLayout) findViewById(R.id.hotLine0).findViewById(R.id.recommend0);
        hotSlots[1] = (LinearLayout) findViewById(R.id.hotLine0).findViewById(R.id.recommend1);
        hotSlots[2] = (LinearLayout) findViewById(R.id.hotLine1).findViewById(R.id.recommend0);
        hotSlots[3] = (LinearLayout) findViewById(R.id.hotLine1).findViewById(R.id.recommend1);

        nearbySlots[0] = (LinearLayout) findViewById(R.id.nearbyline0).findViewById(R.id.recommend0);
        nearbySlots[1] = (LinearLayout) findViewById(R.id.nearbyline0).findViewById(R.id.recommend1);
        nearbySlots[2] = (LinearLayout) findViewById(R.id.nearbyline1).findViewById(R.id.recommend0);
        nearbySlots[3] = (LinearLayout) findViewById(R.id.nearbyline1).findViewById(R.id.recommend1);

    }

    /**
     * Refreshes only the coach list, the one section whose slots have follow buttons. The old list
     * is cleared and then swapped for a new copy from UserManager.
     */
    final void reloadCoachRecommends() {
        coachRecommends.clear();
        coachRecommends = UserManager.getInstance().getRecommendUsersCopy(1);
    }

    /**
     * The public signature with a View argument matches the form used for layout click handlers.
     * The contact list opens only through the Runnable passed to the read-contacts permission
     * check; null is passed as the third argument.
     */
    public void OnAddContactFollows(View view) {
        EventLogger.logEvent("0__251_185");
        PermissionUtil.checkPermissionReadContacts(getHostInterface(), new Runnable() {
            @Override
            public void run() {
                FlowUtil.startContactList(getHostInterface());
            }
        }, null);
    }

    /**
     * Shares the invite object through QQ. When the share callback fires, the loading indicator
     * shows and is hidden 4000 ms later on the main thread; onRestart also hides it if the user
     * returns sooner.
     */
    public void OnAddQQFollows(View view) {
        EventLogger.logEvent("0__251_186");
        ShareBusiness.getInstance().shareQQ(this, SystemConfigManager.getInstance().getInviteShareObject(), true, new Callback2<Void>() {
            @Override
            public void callback(Void data) {
                showLoading();
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                }, 4000);
            }
        }, null, null);
    }

    /**
     * With a valid Weibo token, the friend list opens directly. Otherwise a login runs first, and
     * the list opens only if login reports success; a failed login does nothing further.
     */
    public void OnAddSinaFollows(View view) {
        EventLogger.logEvent("0__251_184");
        if (!IWeiboApi.getInstance().isTokenValid(this.getContext())) {
            IWeiboApi.getInstance().sendLogin(getHostInterface(), false, new IWeiboApi.LoginListener() {
                @Override
                public void onWeiboLoginFinish(boolean success, UserBean userInfo) {
                    if (success) {
                        FlowUtil.startSinaList(getHostInterface());
                    }
                }
            });
        } else {
            FlowUtil.startSinaList(getHostInterface());
        }
    }

    /**
     * Same flow as the QQ handler: share the invite object through WeChat, then show loading for
     * 4000 ms after the callback.
     */
    public void OnAddWechatFollows(View view) {
        EventLogger.logEvent("0__251_187");
        ShareBusiness.getInstance().shareWechat(getContext(), SystemConfigManager.getInstance().getInviteShareObject(), true, new Callback2<Void>() {
            @Override
            public void callback(Void data) {
                showLoading();
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                }, 4000);
            }
        }, null);
    }

    /**
     * Logs the tap and opens the profile; every slot click path comes through here.
     */
    public void openUserProfile(long userId) {
        EventLogger.logEvent("0__251_230");
        FlowUtil.startUserProfile(AddMoreFollowsActivity.this.getHostInterface(), userId);
    }

    /**
     * Coach takes priority over old friend. Both are nullable numbers compared to 1, so coach=1
     * with oldFriend=1 shows the coach icon, and oldFriend=1 alone shows the old-friend icon. A
     * null user, or neither flag equal to 1, hides the icon.
     */
    public void setIdentifierIcon(final ImageView icon, final UserBean userInfo) {
        if (userInfo != null) {
            if (userInfo.getCoach() != null && userInfo.getCoach().intValue() == 1) {
                icon.setImageResource(R.drawable.identifier_coach_alpha);
                icon.setVisibility(View.VISIBLE);
            } else if (userInfo.getOldFriend() != null && userInfo.getOldFriend().intValue() == 1) {
                icon.setImageResource(R.drawable.identifier_old_friend_alpha);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws all four sections with the same pattern: show the section, fill slots from the
     * backing list, then hide the unused slots and, if none were filled, the whole section. It
     * reads only cached users and states and makes no network calls.
     */
    @Override
    protected void reloadUi(ModelNotifier pageState) {
        {
            {
                findViewById(R.id.coachesSection).setVisibility(View.VISIBLE);

                // cc counts filled slots, separate from i, because skipped entries use no slot.
                // Example: with six entries and the second already followed, entries 1, 3, 4 and 5
                // fill slots 0 to 3 and entry 6 is never read.
                int cc = 0;
                for (int i = 0; i < coachRecommends.size() && cc < coachSlots.length; i++) {
                    RecommendUserBean recommendItem = coachRecommends.get(i);
                    UserBean recommendUser = UserManager.getInstance().getCachedUser(recommendItem.getUserId());
                    final UserStatBean followStatus = UserManager.getInstance().getCachedUserState(recommendItem.getUserId());
                    // Entries whose user is not cached are skipped, as is the signed-in user.
                    if (recommendUser == null || recommendUser.getId() == ContextManager.getInstance().getCurrentUser().getId()) {
                        continue;
                    }
                    // Without a cached state there is nothing for the follow button to act on;
                    // users already followed are also left out.
                    if (followStatus == null || UserStatBean.isFollowed(followStatus)) {
                        continue;
                    }

                    bindRecommendItem(coachSlots[cc], recommendUser, recommendItem, followStatus);

                    cc++;
                }

                // Leftover slots lose their bitmap and are hidden so stale users from an earlier
                // redraw don't remain.
                if (cc < coachSlots.length) {
                    for (int i = cc; i < coachSlots.length; i++) {
                        ((LazyLoadingImageView) coachSlots[i].findViewById(R.id.friendAvatar)).setImageBitmap(null);
                        coachSlots[i].setVisibility(View.GONE);
                    }
                    if (cc == 0) {
                        findViewById(R.id.coachesSection).setVisibility(View.GONE);
                    }
                }
                // coachSlots.length - 1 is 3, so the spacers show only when three or four coach
                // slots are filled. With zero to two they are hidden.
                findViewById(R.id.spacers).setVisibility(cc < coachSlots.length - 1 ? View.GONE : View.VISIBLE);
            }

            {
                findViewById(R.id.masterSection).setVisibility(View.VISIBLE);

                int cc = 0;
                for (int i = 0; i < masterRecommends.size() && cc < masterSlots.length; i++) {
                    RecommendUserBean recommendItem = masterRecommends.get(i);

                    UserBean recommendUser = UserManager.getInstance().getCachedUser(recommendItem.getUserId());
                    final UserStatBean followStatus = UserManager.getInstance().getCachedUserState(recommendItem.getUserId());
                    if (recommendUser == null || recommendUser.getId() == ContextManager.getInstance().getCurrentUser().getId()) {
                        continue;
                    }
                    if (followStatus == null || UserStatBean.isFollowed(followStatus)) {
                        continue;
                    }

                    // Master entries use the nearby binding with no location: no distance line and
                    // no follow button, and a tap anywhere opens the profile.
                    bindNearbyItem(masterSlots[cc], recommendUser, followStatus, null);

                    cc++;
                }

                if (cc < masterSlots.length) {
                    for (int i = cc; i < masterSlots.length; i++) {
                        ((LazyLoadingImageView) masterSlots[i].findViewById(R.id.friendAvatar)).setImageBitmap(null);
                        masterSlots[i].setVisibility(View.GONE);
                    }
                    if (cc == 0) {
                        findViewById(R.id.masterSection).setVisibility(View.GONE);
                    }
                }
            }

            {
                findViewById(R.id.hotSection).setVisibility(View.VISIBLE);

                int cc = 0;
                // Same selection rules as the coach block, with each user bound without a follow
                // button or distance.
                for (int i = 0; i < hotRecommends.size() && cc < nearbySlots.length; i++) {
                    RecommendUserBean recommendItem = hotRecommends.get(i);

                    UserBean recommendUser = UserManager.getInstance().getCachedUser(recommendItem.getUserId());
                    final UserStatBean followStatus = UserManager.getInstance().getCachedUserState(recommendItem.getUserId());
                    if (recommendUser == null || recommendUser.getId() == ContextManager.getInstance().getCurrentUser().getId()) {
                        continue;
                    }
                    if (followStatus == null || UserStatBean.isFollowed(followStatus)) {
                        continue;
                    }

                    bindNearbyItem(hotSlots[cc], recommendUser, followStatus, null);

                    cc++;
                }

                if (cc < hotSlots.length) {
                    for (int i = cc; i < hotSlots.length; i++) {
                        ((LazyLoadingImageView) hotSlots[i].findViewById(R.id.friendAvatar)).setImageBitmap(null);
                        hotSlots[i].setVisibility(View.GONE);
                    }
                    if (cc == 0) {
                        findViewById(R.id.hotSection).setVisibility(View.GONE);
                    }
                }

            }
            {
                findViewById(R.id.nearbysSection).setVisibility(View.VISIBLE);

                int cc = 0;
                for (int i = 0; i < nearbyUsers.size() && cc < nearbySlots.length; i++) {

                    UserLoactionBean nearbyItem = nearbyUsers.get(i);
                    // Null entries and distances of zero or less are skipped without using a slot;
                    // only these rows show a distance.
                    if (nearbyItem != null && nearbyItem.getDistance() > 0) {
                        UserBean recommendUser = UserManager.getInstance().getCachedUser(nearbyItem.getUserId());
                        final UserStatBean followStatus = UserManager.getInstance().getCachedUserState(nearbyItem.getUserId());
                        if (recommendUser == null || recommendUser.getId() == ContextManager.getInstance().getCurrentUser().getId()) {
                            continue;
                        }

                        if (followStatus == null || UserStatBean.isFollowed(followStatus)) {
                            continue;
                        }

                        bindNearbyItem(nearbySlots[cc], recommendUser, followStatus, nearbyItem);
                        cc++;

                    }
                }

                if (cc < nearbySlots.length) {
                    for (int i = cc; i < nearbySlots.length; i++) {
                        ((LazyLoadingImageView) nearbySlots[i].findViewById(R.id.friendAvatar)).setImageBitmap(null);
                        nearbySlots[i].setVisibility(View.GONE);
                    }
                    if (cc == 0) {
                        findViewById(R.id.nearbysSection).setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * Order matters: the layout must be inflated before findSlotViews, and the slots must be
     * cached before any reloadUi call.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_more_follows);
        findSlotViews();

        LocationState locationState = LocationManager.getInstance().getLastLocation();
        if (locationState != null) {   // requests are only sent when a last location is known
            // Latitude and longitude are narrowed to float for this request.
            UserManager.getInstance().loadUserLocations(this.getContext(), (float) locationState.getLocation().getLatitude(), (float) locationState.getLocation().getLongitude(), new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest requestContext, ActionResponse resultStatus, ResponseBean response) {
                            // On success this reloads all four lists, not just the nearby one, and
                            // then redraws. The two loads may finish in either order, and each
                            // redraw uses whatever UserManager holds at that moment.
                            if (resultStatus.isSuccess() && ResponseBean.isSuccess(response)) {
                                loadRecommendLists();
                                reloadUiNow();
                            } else {
                                showNetworkError(response);
                            }
                        }
                    });

            // This query also runs only with a known last location. Without one, the page renders
            // just what UserManager already holds.
            UserManager.getInstance().loadRecommendUsers(this.getContext(), 10, new ActionTask.ResultCallback<RecommendUserResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest requestContext, ActionResponse resultStatus, RecommendUserResponseBean response) {
                            // Same handling as the location load; a failure shows the error but
                            // leaves the current slots as they are.
                            if (resultStatus.isSuccess() && ResponseBean.isSuccess(response)) {
                                loadRecommendLists();
                                reloadUiNow();
                            } else {
                                showNetworkError(response);
                            }
                        }
                    });
        }

        // Renders at once from data UserManager already holds, before either network callback
        // arrives.
        loadRecommendLists();
        reloadUiNow();
    }

    /**
     * Clears any loading indicator left by a share or follow when the user comes back to this
     * screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        hideLoading();
    }

}
