/*
 * Shows six slots of users invited by the current user and lets the user share an invitation. init
 * loads the invite log through ContextManager.queryInvitedUser, keeps the positive invited user
 * ids, fetches their UserBeans and wraps them as InvitedUserItem. It pads the list with empty
 * items up to six. The list is assigned to invitedUsers on the UI thread, and reloadUiNow then
 * triggers reloadUi, which binds the items into invitedUsersView. Empty slots show an invite
 * button that calls inviteFriends, which fetches the user's encrypted id and shares the object
 * built by getShareObeject.
 */
package com.valnovio.talrizo.module.invite;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.InvitingLogBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.GetInvitingLogResponse;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.wxapi.IWeChatApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.share_vip)
public class ShareVipActivity extends BaseActivityPh {

    @BindView(R.id.invite_users)
    ViewGroup invitedUsersView;

    /**
     * Null until the first successful load; it is only replaced on the UI thread, right before
     * reloadUiNow.
     */
    private ArrayList<ShareVipActivity.InvitedUserItem> invitedUsers;

    private void loadInvitedUsers() {
        showDefaultLoading();
        ContextManager.getInstance().queryInvitedUser(true, getContext(), new ActionTask.ResultCallback<GetInvitingLogResponse>() {

            @Override
            public void actionFinished(ActionRequest request,
                                       ActionResponse response, GetInvitingLogResponse result) {

                if (ResponseBean.isSuccess(result)) {
                    ArrayList<Long> invitedUserIds = new ArrayList<Long>();
                    for (InvitingLogBean invitingLog :  result.getLogs()) {
                        // Log entries with an id of 0 or below are skipped, so logs with ids 12, 0
                        // and 34 yield [12, 34].
                        if (invitingLog.getInvitedUserId() > 0) invitedUserIds.add(invitingLog.getInvitedUserId());
                    }

                    if (invitedUserIds.size() > 0) {
                        UserManager.getInstance().fetchUsers(getContext(), invitedUserIds, new ActionTask.ResultCallback<List<UserBean>>() {
                            @Override
                            public void actionFinished(ActionRequest request,
                                                       ActionResponse actionResponse, List<UserBean> result) {
                                dismissLoading();
                                // An empty user list shows a toast and leaves invitedUsers as it
                                // was.
                                if (result.size() > 0) {
                                    final ArrayList<ShareVipActivity.InvitedUserItem> inviteUserItems = new ArrayList<InvitedUserItem>();
                                    for (UserBean user : result) {
                                        inviteUserItems.add(new ShareVipActivity.InvitedUserItem(user));
                                    }

                                    // Pad with empty slots so that six entries are always shown
                                    if (result.size() < 6) {
                                        // result is not changed in the loop, so the bound stays
                                        // fixed; with 2 users, 4 empty items are added, giving 6.
                                        for (int i =0; i<6-result.size(); i++) {
                                            inviteUserItems.add(new ShareVipActivity.InvitedUserItem());
                                        }
                                    }

                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            invitedUsers = inviteUserItems;
                                            ShareVipActivity.this.reloadUiNow();
                                        }
                                    });
                                } else {
                                    ViewUtil.showToast(getContext(), "网络错误，请重试");
                                }
                            }

                        });
                    } else {
                        // With no invited users there is no fetch, and six empty slots are shown
                        // directly.
                        dismissLoading();
                        final ArrayList<ShareVipActivity.InvitedUserItem> inviteUserItems = new ArrayList<InvitedUserItem>();

                        for (int i=0; i<6; i++) {
                            inviteUserItems.add(new ShareVipActivity.InvitedUserItem());
                        }
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                invitedUsers = inviteUserItems;
                                ShareVipActivity.this.reloadUiNow();
                            }
                        });
                    }
                } else {
                    // A failed log query shows the network error and keeps any earlier list.
                    dismissLoading();
                    ViewUtil.showNetworkError(getContext(), result);
                }

            }

        });
    }



    @Override
    protected void init(Bundle bundle) {
        loadInvitedUsers();
    }

    @BindClick(R.id.invite)
    public void inviteFriends(View view) {

        showDefaultLoading();
        // The share key comes from the user's encrypted id, which is fetched fresh on every tap.
        ContextManager.getInstance().queryUserInvitingInfo(getContext(), new ActionTask.ResultCallback<UserResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request,
                                       ActionResponse actionResponse, UserResponseBean result) {
                dismissLoading();
                if (ResponseBean.isSuccess(result)) {
                    ShareBusiness.getInstance().shareWechat(getContext(), getShareObeject(result.getUser().getEncryptedUserId()), true, null, null);
                } else {
                    ViewUtil.showNetworkError(getContext(), result);
                }
            }

        });
    }

    /**
     * Builds the sharing payload. The redirect page carrying rid=shareKey is URL-encoded into an
     * OAuth authorize URL, and the mini-program path carries the same key as its query. If
     * encoding throws, only the URL is left unset and the other fields are still filled.
     */
    public ShareObjectBean getShareObeject(String shareKey) {
        ShareObjectBean shareObjectBean = new ShareObjectBean();
        try {
            // The whole redirect URL, with its own query, is nested as a single parameter value,
            // so it has to be encoded first.
            String url = URLEncoder.encode("http://api.service.example/wxfwh/give_vip.html?rid=" + shareKey, "utf-8");
            String path = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri="+url+"&response_type=code&scope=snsapi_userinfo&state=success&connect_redirect=1#wechat_redirect";
            shareObjectBean.setWxMiniProgramUrl(path);
        } catch (Exception e) {

        }
        shareObjectBean.setWxMiniProgramId(IWeChatApi.getWxOriginalId());
        shareObjectBean.setWxMiniProgramPath("/pages/invite/invitedSuccess?key=" + shareKey);
        shareObjectBean.setWxMiniProgramTitle("送你一张【会员卡】，免费体验7天！");
        shareObjectBean.setWxMiniProgramDesc("领取后免费使用所有健身运动课程，在家就能减肥、塑形、练瑜伽");
        shareObjectBean.setWxMiniProgramImage("ft-info/icon_invite_share.png");
        return shareObjectBean;
    }

    @Override
    protected void reloadUi(ModelNotifier notification) {

        // Inflates the invited_user layout for each item into invitedUsersView, passing 6 as the
        // slot count.
        ViewUtil.buildSubItem(invitedUsersView, R.layout.invited_user, this.invitedUsers, 6, new ViewUtil.ItemUpdater<ShareVipActivity.InvitedUserItem>() {

            @Override
            public void updateUi(View itemView, Integer index, final ShareVipActivity.InvitedUserItem rowInfo) {
                final UserBean user = rowInfo.getUser();
                LazyLoadingImageView avatarView = (LazyLoadingImageView)itemView.findViewById(R.id.avatar);
                ImageView inviteNewView = (LazyLoadingImageView)itemView.findViewById(R.id.invite_new);
                TextView nameView = (TextView)itemView.findViewById(R.id.name);

                // A slot without a user shows only the invite button; a slot with a user shows the
                // avatar and name.
                avatarView.setVisibility(user != null ? View.VISIBLE : View.GONE);
                nameView.setVisibility(user != null ? View.VISIBLE : View.GONE);
                inviteNewView.setVisibility(user != null ? View.GONE : View.VISIBLE);

                if (user != null) {
                    avatarView.setImageIdMediumRound(user.getAvatar());
                    nameView.setText(user.getUsername());
                }

                // The invite listener is attached to every slot, including filled ones where the
                // button is hidden.
                inviteNewView.setOnClickListener(new  View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteFriends(v);
                    }
                });
                avatarView.setOnClickListener(new  View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Avatar clicks on empty slots do nothing.
                        if (user != null) {
                            FlowUtil.startUserProfile(getHostInterface(), user.getId());
                        }
                    }
                });

            }
        });
    }

    /**
     * A null user marks an empty slot; the no-argument constructor is used for padding.
     */
    private static class InvitedUserItem {

        private UserBean user;

        public InvitedUserItem() {

        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public InvitedUserItem(UserBean user) {
            this.user = user;
        }

    }



}
