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
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.UserInfo;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.NearbyItem;
import com.talrizo.core.bean.response.NearbyListResponse;
import com.talrizo.core.bean.response.RecommendItem;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.user.LoginManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.friend.FriendManager;
import com.talrizo.core.business.common.SimpleCallback;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.share.ShareManager;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.util.ActivityNavigator;
import com.valnovio.talrizo.util.DialogHelper;
import com.valnovio.talrizo.wbapi.WeiboCallback;
import com.valnovio.talrizo.wbapi.WeiboManager;

import java.util.List;

public class AddMoreFollowsActivity extends BaseActivityPh {

    private List<NearbyItem> nearbyUsers;
    private LinearLayout[] coachSlots = new LinearLayout[4];
    private List<RecommendItem> coachRecommends;
    private LinearLayout[] masterSlots = new LinearLayout[4];
    private List<RecommendItem> masterRecommends;
    private LinearLayout[] hotSlots = new LinearLayout[4];
    private List<RecommendItem> hotRecommends;
    private LinearLayout[] nearbySlots = new LinearLayout[4];

    private void bindNearbyItem(LinearLayout slot, final UserInfo userInfo, UserStatBean status, final NearbyItem nearbyItem) {
        slot.setVisibility(View.VISIBLE);


        final LazyLoadingImageView friendAvatar = (LazyLoadingImageView) slot.findViewById(R.id.friendAvatar);
        // The old bitmap is cleared first so a reused slot does not show the previous user's
        // avatar while the new one loads.
        friendAvatar.setImageBitmap(null);
        friendAvatar.loadImage(userInfo.getAvatar(), "small");
        final ImageView coachIcon = (ImageView) slot.findViewById(R.id.identifierCoach);
        setIdentifierIcon(coachIcon, userInfo);

        final TextView friendName = (TextView) slot.findViewById(R.id.friendName);
        friendName.setText(userInfo.getUsername());

        // Nearby-style slots have no follow action. The whole slot is the click target.
        slot.findViewById(R.id.followButtonFrame).setVisibility(View.GONE);

        final TextView friendDistance = (TextView) slot.findViewById(R.id.friendDistance);
        friendDistance.setVisibility(View.GONE);
        if (nearbyItem != null) {
            friendDistance.setVisibility(View.VISIBLE);
            friendDistance.setText(FormatUtil.formatDistance(nearbyItem.getDistance())+ "以内");
        }

        // The id is read once into a final local so the listener keeps this user even if the slot
        // is later rebound.
        final long userId = userInfo.getId();
        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(userId);
            }
        });

    }


    private void bindRecommendItem(LinearLayout slot, final UserInfo userInfo, final RecommendItem recommendItem, final UserStatBean followStatus) {
        slot.setVisibility(View.VISIBLE);

        final LazyLoadingImageView friendAvatar = (LazyLoadingImageView) slot.findViewById(R.id.friendAvatar);
        friendAvatar.setImageBitmap(null);
        friendAvatar.loadImage(userInfo.getAvatar(), "small");
        final ImageView coachIcon = (ImageView) slot.findViewById(R.id.identifierCoach);
        setIdentifierIcon(coachIcon, userInfo);

        final TextView friendName = (TextView) slot.findViewById(R.id.friendName);
        friendName.setText(userInfo.getUsername());


        final TextView friendDistance = (TextView) slot.findViewById(R.id.friendDistance);
        // The reason line doubles as the distance view. It is empty and hidden when no reason is
        // given.
        friendDistance.setText(recommendItem.getReason() != null ? recommendItem.getReason() : "");
        friendDistance.setVisibility(recommendItem.getReason() != null ? View.VISIBLE : View.GONE);

        // Recommend slots follow from the button. Only the avatar opens the profile, so a tap on
        // the button does not also navigate.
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

    private void followUser(UserStatBean status) {
        sendFollowRequest(status);
    }

    /**
     * Loading is shown before the request and hidden in the callback on both success and failure.
     */
    private void sendFollowRequest(final UserStatBean status) {
        EventLogger.logEvent("0__251_181");
        showLoading();
        FriendManager.getInstance().follow(AddMoreFollowsActivity.this, status, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest requestContext, ActionResponse resultStatus, ResponseBean response) {
                hideLoading();
                // The request counts as done only when the transport, a non-null response and the
                // response itself all report success. Only the coach list is refetched before the
                // redraw, since coach slots are the ones with a follow button.
                if (resultStatus.isSuccess() && response != null && response.isSuccess()) {
                    reloadCoachRecommends();
                    refreshUi();
                } else {
                    DialogHelper.showErrorResponse(getContext(), response);
                }
            }
        });

    }

    final void loadRecommendLists() {
        nearbyUsers = FriendManager.getInstance().getNearbyUsers();

        // Category 1 feeds the coach section, 2 the master section and 3 the hot section, as used
        // by renderRecommendations.
        coachRecommends = FriendManager.getInstance().getRecommends(1);
        masterRecommends = FriendManager.getInstance().getRecommends(2);
        hotRecommends = FriendManager.getInstance().getRecommends(3);
    }

    /**
     * Each section has two rows with two cells, recommend0 and recommend1. Indices 0–1 are the
     * first row and 2–3 the second, matching the fill order in renderRecommendations.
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
     * The held list is emptied before the field takes the list returned by getRecommends(1). This
     * needs loadRecommendLists to have run first, or coachRecommends is null.
     */
    final void reloadCoachRecommends() {
        coachRecommends.clear();
        coachRecommends = FriendManager.getInstance().getRecommends(1);
    }

    public void OnAddContactFollows(View view) {
        EventLogger.logEvent("0__251_185");
        // The contact follows page opens only from the permission-granted callback.
        PermissionUtil.checkPermissionReadContacts(getPageContext(), new Runnable() {
            @Override
            public void run() {
                ActivityNavigator.startContactFollows(getPageContext());
            }
        }, null);
    }

    public void OnAddQQFollows(View view) {
        EventLogger.logEvent("0__251_186");
        ShareManager.getInstance().shareToQQ(this, LoginManager.getInstance().getLoginInfo(), new SimpleCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // After a successful QQ share, loading stays up for 4000 ms and is then hidden.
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

    public void OnAddSinaFollows(View view) {
        EventLogger.logEvent("0__251_184");
        // Authorization is asked for only when missing. The Weibo follows page opens only after a
        // successful authorization, or at once when already authorized.
        if (!WeiboManager.getInstance().isAuthorized(this.getContext())) {
            WeiboManager.getInstance().authorize(getPageContext(), false, new WeiboCallback() {
                @Override
                public void onResult(boolean success, UserInfo userInfo) {
                    if (success) {
                        ActivityNavigator.startWeiboFollows(getPageContext());
                    }
                }
            });
        } else {
            ActivityNavigator.startWeiboFollows(getPageContext());
        }
    }

    public void OnAddWechatFollows(View view) {
        EventLogger.logEvent("0__251_187");
        ShareManager.getInstance().shareToWechat(getContext(), LoginManager.getInstance().getLoginInfo(), new SimpleCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // This matches the QQ path: loading stays up for 4000 ms after a successful share.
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
     * The event is logged on every profile open from any section, before navigation.
     */
    public void openUserProfile(long userId) {
        EventLogger.logEvent("0__251_230");
        ActivityNavigator.startUserProfile(AddMoreFollowsActivity.this.getPageContext(), userId);
    }

    public void setIdentifierIcon(final ImageView icon, final UserInfo userInfo) {
        // With no user the icon is hidden, so a reused slot never keeps a stale badge.
        if (userInfo != null) {
            // Coach takes precedence over old friend. Each flag must be exactly 1, and a null flag
            // counts as unset.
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

    @Override
    protected void renderRecommendations(ModelNotifier pageState) {
        {
            {
                // Visibility is reset on every render because an earlier render may have hidden
                // the section.
                findViewById(R.id.coachesSection).setVisibility(View.VISIBLE);

                int cc = 0;
                // cc counts filled slots, not items read, so skipped users take no slot. With six
                // recommendations of which two are already followed, the first four remaining ones
                // fill all four slots.
                for (int i = 0; i < coachRecommends.size() && cc < coachSlots.length; i++) {
                    RecommendItem recommendItem = coachRecommends.get(i);
                    UserInfo recommendUser = FriendManager.getInstance().getUser(recommendItem.getUserId());
                    final UserStatBean followStatus = FriendManager.getInstance().getFollowStatus(recommendItem.getUserId());
                    // Unknown users and the current user are skipped. This needs a logged-in
                    // current user, or getCurrentUser().getId() fails.
                    if (recommendUser == null || recommendUser.getId() == UserManager.getInstance().getCurrentUser().getId()) {
                        continue;
                    }
                    // Users with no follow status or already followed are skipped, so a slot only
                    // ever shows someone who can still be followed.
                    if (followStatus == null || UserStatBean.isFollowed(followStatus)) {
                        continue;
                    }

                    bindRecommendItem(coachSlots[cc], recommendUser, recommendItem, followStatus);

                    cc++;
                }

                // Slots left over from an earlier render are hidden and their avatars cleared, so
                // no stale user stays on screen. With no slot filled, the whole section is hidden.
                if (cc < coachSlots.length) {
                    for (int i = cc; i < coachSlots.length; i++) {
                        ((LazyLoadingImageView) coachSlots[i].findViewById(R.id.friendAvatar)).setImageBitmap(null);
                        coachSlots[i].setVisibility(View.GONE);
                    }
                    if (cc == 0) {
                        findViewById(R.id.coachesSection).setVisibility(View.GONE);
                    }
                }
                // The spacer row shows only when at least three coach slots are filled (cc of 3 or
                // 4) and is hidden for 0, 1 or 2.
                findViewById(R.id.spacers).setVisibility(cc < coachSlots.length - 1 ? View.GONE : View.VISIBLE);
            }

            {
                findViewById(R.id.masterSection).setVisibility(View.VISIBLE);

                int cc = 0;
                for (int i = 0; i < masterRecommends.size() && cc < masterSlots.length; i++) {
                    RecommendItem recommendItem = masterRecommends.get(i);

                    UserInfo recommendUser = FriendManager.getInstance().getUser(recommendItem.getUserId());
                    final UserStatBean followStatus = FriendManager.getInstance().getFollowStatus(recommendItem.getUserId());
                    if (recommendUser == null || recommendUser.getId() == UserManager.getInstance().getCurrentUser().getId()) {
                        continue;
                    }
                    if (followStatus == null || UserStatBean.isFollowed(followStatus)) {
                        continue;
                    }

                    // Master and hot users use the nearby layout with no NearbyItem. They get no
                    // distance line and no follow button, and a tap anywhere on the slot opens the
                    // profile.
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
                for (int i = 0; i < hotRecommends.size() && cc < nearbySlots.length; i++) {
                    RecommendItem recommendItem = hotRecommends.get(i);

                    UserInfo recommendUser = FriendManager.getInstance().getUser(recommendItem.getUserId());
                    final UserStatBean followStatus = FriendManager.getInstance().getFollowStatus(recommendItem.getUserId());
                    if (recommendUser == null || recommendUser.getId() == UserManager.getInstance().getCurrentUser().getId()) {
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

                    NearbyItem nearbyItem = nearbyUsers.get(i);
                    // Null entries and entries with a distance of zero or less are skipped without
                    // taking a slot.
                    if (nearbyItem != null && nearbyItem.getDistance() > 0) {
                        UserInfo recommendUser = FriendManager.getInstance().getUser(nearbyItem.getUserId());
                        final UserStatBean followStatus = FriendManager.getInstance().getFollowStatus(nearbyItem.getUserId());
                        if (recommendUser == null || recommendUser.getId() == UserManager.getInstance().getCurrentUser().getId()) {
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

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_more_follows);
        findSlotViews();

        LocationState locationState = LocationManager.getInstance().getLastLocation();
        if (locationState != null) {   // requests are only sent when a last location is known
            // Latitude and longitude are narrowed from double to float for the query.
            FriendManager.getInstance().queryNearbyUsers(this.getContext(), (float) locationState.getLocation().getLatitude(), (float) locationState.getLocation().getLongitude(), new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest requestContext, ActionResponse resultStatus, ResponseBean response) {
                            // On failure the lists are not reloaded, and the page keeps whatever
                            // was rendered last.
                            if (resultStatus.isSuccess() && ResponseBean.isSuccess(response)) {
                                loadRecommendLists();
                                refreshUi();
                            } else {
                                handleErrorResponse(response);
                            }
                        }
                    });

            // This query also runs only with a known last location. Without one, the page renders
            // just what FriendManager already holds.
            FriendManager.getInstance().queryRecommends(this.getContext(), 10, new ActionTask.ResultCallback<NearbyListResponse>() {
                        @Override
                        public void actionFinished(ActionRequest requestContext, ActionResponse resultStatus, NearbyListResponse response) {
                            if (resultStatus.isSuccess() && ResponseBean.isSuccess(response)) {
                                loadRecommendLists();
                                refreshUi();
                            } else {
                                handleErrorResponse(response);
                            }
                        }
                    });
        }

        // The page renders cached data right away. Each query callback loads and renders again
        // when it succeeds, so the page may be drawn up to three times.
        loadRecommendLists();
        refreshUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Loading is hidden when the user returns to the activity, so a spinner started before
        // leaving, such as after a share, does not stay on screen.
        hideLoading();
    }

}
