/*
 * Builds the user menu screen: a profile header, VIP state, follow and fan counts, unread badges,
 * a bind-mobile tip and a list of entries that open other flows. reloadUi redraws everything from
 * ContextManager and other caches, and it runs on every onStart, on each of the three registered
 * notifications and after the inviting-log query succeeds. loadInvitingLog sets hasInvitingLog,
 * which reloadUi reads to show or hide the invite entry. Most click handlers first send a
 * logged-out user to login and only open their target once logged in.
 */
package com.valnovio.talrizo.module.home;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.PayMemberBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.GetInvitingLogResponse;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

@BindLayout(R.layout.menus)
public class MenusActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {

    @BindView(R.id.intro)
    TextView intro;
    @BindView(R.id.menUserGender)
    ImageView userGender;
    @BindView(R.id.menuUserName)
    TextView userName;
    @BindView(R.id.userId)
    TextView userId;
    @BindView(R.id.menuUserAvatar)
    LazyLoadingImageView avatar;

    @BindView(R.id.menuUserIdentifierOldFriend)
    View identifierOldFriend;
    @BindView(R.id.menuUserIdentifierVip)
    View identifierVip;
    @BindView(R.id.menuUserIdentifierCoach)
    View identifierCoach;
    @BindView(R.id.menuUserIdentifierContainer)
    View identifierContainer;

    @BindView(R.id.itemVipYes)
    View itemVipYes;
    @BindView(R.id.itemVipYesTime)
    TextView itemVipYesTime;
    @BindView(R.id.itemVipNo)
    View itemVipNo;

    @BindView(R.id.followsButton)
    TextView follows;
    @BindView(R.id.fansButton)
    TextView fans;

    @BindView(R.id.itemMessageBadge)
    TextView badgeMessageCommon;
    @BindView(R.id.itemMessageBoon)
    View badgeMessageBoon;
    @BindView(R.id.itemCouponBadge)
    TextView badgeCoupon;
    @BindView(R.id.itemBodyBadgeRun)
    TextView badgeRun;

    @BindView(R.id.headBindMoblieTipView)
    LinearLayout headBindMoblieTipView;
    @BindView(R.id.tip_close_btn)
    FrameLayout closeBindMoblieTipBtn;

    @BindView(R.id.itemInvite)
    View itemInvite;

    @BindView(R.id.menuUserProfileView)
    LinearLayout menuUserProfileView;
    /**
     * Not read or written anywhere in this class.
     */
    boolean pendingFlag = false;

    /**
     * Written only by the inviting-log callback and read by reloadUi; it stays false until a
     * successful query returns at least one log.
     */
    boolean hasInvitingLog = false;

    private void loadInvitingLog() {
        // Users who are not VIP, and configs where the VIP invite is off, skip the query, so the
        // invite entry stays hidden for them.
        if (!ContextManager.getInstance().isVip()) {
            return;
        }
        if (!SystemConfigManager.getInstance().isShowVipInvite()) {
            return;
        }

        ContextManager.getInstance().queryInvitedUser(false, getContext(), new ActionTask.ResultCallback<GetInvitingLogResponse>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GetInvitingLogResponse responseBean) {
                // A failed response leaves the flag and the UI as they were; a success sets the
                // flag from whether any logs came back and then redraws at once.
                if (ResponseBean.isSuccess(responseBean)) {
                    if (responseBean.getLogs() != null && responseBean.getLogs().size() > 0) {
                        hasInvitingLog = true;
                    } else {
                        hasInvitingLog = false;
                    }
                    reloadUiNow();
                }
            }
        });

    }


    private void refreshBadges() {
        int badgeMsg = MessageManager.getInstance().getUnreadCount();
        boolean hasNewBoon = MessageManager.getInstance().hasNewBoon();

        badgeMessageCommon.setText(badgeMsg + "");
        // The boon marker takes precedence over the unread count: with 3 unread messages and a new
        // boon, only the boon marker is shown.
        badgeMessageCommon.setVisibility(!hasNewBoon && badgeMsg > 0 ? View.VISIBLE : View.GONE);
        badgeMessageBoon.setVisibility(hasNewBoon ? View.VISIBLE : View.GONE);

        int couponCount = ShopCacheManager.getInstance().getNewCouponCount();
        badgeCoupon.setText(couponCount + "");
        badgeCoupon.setVisibility(couponCount > 0 ? View.VISIBLE : View.GONE);

        // The run badge is always hidden here, whatever the data says.
        badgeRun.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that this exit animation replaces the default one.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_down_out);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The inviting-log query runs once per init; each of the three notifications listed below
        // just triggers a full redraw through onNotification.
        loadInvitingLog();
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MESSAGE_NEW");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COUPON_NEW");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_BIND_MOBILE_STATE_UPDATE");
    }

    @BindClick(2131296885)
    public void onFollowsClicked(View v) {
        // Same guard as the other entries: a logged-out user is sent to login and the handler
        // returns before reading the current user's id.
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startFollows(this, ContextManager.getInstance().getCurrentUser().getId());
    }

    @BindClick(2131296829)
    public void onFansClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startFans(this, ContextManager.getInstance().getCurrentUser().getId());
    }

    /**
     * Both bound views go to the VIP payment flow, just like onVipBuyClicked.
     */
    @BindClick({2131297153, 2131297151})
    public void onVipIntroClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startVipPay(this, null, 0);
    }

    @BindClick({2131297154, 2131297152})
    public void onVipBuyClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startVipPay(this, null, 0);
    }

    @BindClick(2131297326)
    public void onUserAvatarClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startProfileSetting(this);
    }

    @BindClick(2131297322)
    public void onMenuUserIdentifierContainerClicked(View v) {
        // Passes which identity badges are currently visible, read from the views reloadUi last
        // updated; unlike most entries here it does not require login.
        ViewUtil.showUserIdentifierContextPrompt(getHostInterface(),
                identifierOldFriend.getVisibility() == View.VISIBLE,
                identifierVip.getVisibility() == View.VISIBLE,
                identifierCoach.getVisibility() == View.VISIBLE,
                true
        );
    }

    @BindClick(2131297081)
    public void onItemFavClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startInfoFavs(this, ContextManager.getInstance().getCurrentUser().getId());
    }

    @BindClick(2131297082)
    public void onItemFeedClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startFeedList(this, ContextManager.getInstance().getCurrentUser().getId());
    }

    @BindClick(2131297102)
    public void onItemMessageClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startMessages(this);
    }

    @BindClick(2131297067)
    public void onItemBodyClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startBodyMeasuresments(this);
    }

    @BindClick(2131297319)
    public void onMenuTvClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startTVInfo(this);
    }

    @BindClick(2131297108)
    public void onItemOrderClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startShopOrderList(this);
    }

    @BindClick(2131297112)
    public void onItemPointClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startPointsRecords(this);
    }

    @BindClick(2131297074)
    public void onItemCouponClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startShopCoupons(this);
    }

    @BindClick(2131297093)
    public void onItemInviteClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        // The invite event is logged only after the invite flow starts, so logged-out taps are not
        // counted.
        FlowUtil.startInviteFriend(this);
        EventLogger.logEvent("click_my_invite");
    }

    @BindClick(2131297079)
    public void onItemDownloadClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startDownloadManager(this);
    }

    @BindClick(2131297118)
    public void onItemRedeemCodeClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startRedeemCode(this);
    }

    @BindClick(2131297125)
    public void onItemSettingClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        FlowUtil.startSettingMore(this);
    }

    @BindClick(2131297083)
    public void onFollowUsClicked(View v) {
        // Opens a fixed web page without a login check.
        EventLogger.logEvent("user_profile_click_follow_us");
        FlowUtil.startWebView(this, "http://api.fitapp.example/client/follow_us.html");
    }

    @Override
    public void onNotification(String notificationName, Object notificationObject) {
        // All three notifications lead to the same full redraw; the branches only filter out names
        // this screen did not register for.
        if ("NOTIFICATION_MESSAGE_NEW".equals(notificationName)) {
            reloadUiNow();
        } else if ("NOTIFICATION_COUPON_NEW".equals(notificationName)) {
            reloadUiNow();
        } else if ("NOTIFICATION_BIND_MOBILE_STATE_UPDATE".equals(notificationName)) {
            reloadUiNow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redrawing on every start picks up changes made on the screens that the menu entries
        // open.
        reloadUiNow();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // The current user is dereferenced below without a null check, so this expects
        // ContextManager to supply one.
        UserBean userBean = ContextManager.getInstance().getCurrentUser();
        UserStatBean userStat = ContextManager.getInstance().getUserStat();
        boolean isVip = ContextManager.getInstance().isVip();

        this.avatar.setImageIdMediumRound(userBean.getAvatar());

        this.identifierOldFriend.setVisibility(UserBean.isOldFriend(userBean) ? View.VISIBLE : View.GONE);
        this.identifierVip.setVisibility(ContextManager.getInstance().isVip() ? View.VISIBLE : View.GONE);
        this.identifierCoach.setVisibility(UserBean.isCoach(userBean) ? View.VISIBLE : View.GONE);
        // The identifier container is always hidden here, even when the badges inside it were just
        // made visible.
        identifierContainer.setVisibility(View.GONE);

        userName.setText(userBean.getUsername());
        userId.setText("ID：" + ContextManager.getInstance().getUid());
        // Gender 1 shows the male icon, 2 the female icon, and any other value hides the icon.
        if (userBean.getGender() == 1) {
            userGender.setVisibility(View.VISIBLE);
            userGender.setImageResource(R.drawable.male);
        } else if (userBean.getGender() == 2) {
            userGender.setVisibility(View.VISIBLE);
            userGender.setImageResource(R.drawable.female);
        } else {
            userGender.setVisibility(View.GONE);
        }

        intro.setText(userBean.getSign());
        // A sign made only of spaces counts as empty, so the intro is hidden for it just as for
        // null.
        intro.setVisibility(userBean.getSign() != null && userBean.getSign().trim().length() > 0 ? View.VISIBLE : View.GONE);

        // Without user stats, both counters fall back to zero so the labels are never blank.
        if (userStat != null) {
            follows.setText(userStat.getFollowCount() + "关注");
            fans.setText(userStat.getFansCount() + "粉丝");
        } else {
            follows.setText("0关注");
            fans.setText("0粉丝");
        }

        PayMemberBean pm = ContextManager.getInstance().getPayMember();
        // The expiry date is shown as "至 " plus the pay member's failure time formatted as
        // yyyy.MM.dd, and the text is cleared when there is no pay member.
        itemVipYesTime.setText(pm != null ? "至 " + TimeUtils.format("yyyy.MM.dd", pm.getFailureTime()) : null);
        itemVipYes.setVisibility(isVip ? View.VISIBLE : View.GONE);
        itemVipNo.setVisibility(isVip ? View.GONE : View.VISIBLE);

        boolean hasClosedBindTip = SimpleCache.getInstance().getBoolean("KEY_FILE_USER_CLOSED_BIND_MOBILE_TIP", false);
        // The tip is hidden once the user has a non-empty mobile number or has dismissed it
        // before.
        headBindMoblieTipView.setVisibility((userBean.getMobile() != null && userBean.getMobile().length() > 0) || hasClosedBindTip ? View.GONE : View.VISIBLE);
        // Both listeners are set again on every redraw; each new one replaces the one before.
        headBindMoblieTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startBindMobile(getHostInterface());
            }
        });
        closeBindMoblieTipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the flag makes the dismissal last, so later redraws keep the tip hidden
                // through the check above.
                SimpleCache.getInstance().putBoolean("KEY_FILE_USER_CLOSED_BIND_MOBILE_TIP", true);
                SimpleCache.getInstance().save();
                headBindMoblieTipView.setVisibility(View.GONE);
            }
        });

        this.itemInvite.setVisibility(hasInvitingLog ? View.VISIBLE : View.GONE);
        refreshBadges();
    }

}
