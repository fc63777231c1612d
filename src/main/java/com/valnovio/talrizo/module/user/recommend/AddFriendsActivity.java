/*
 * Screen offering ways to find friends through Weibo, phone contacts, QQ, WeChat and user search,
 * each logging a click event first. Weibo and contacts need a signed-in user. Without one they
 * start login with their own request code, and onActivityResult replays the same click if the user
 * is now logged in. QQ and WeChat share the configured invite object and show a loading indicator
 * for 4 seconds once the share callback fires.
 */
package com.valnovio.talrizo.module.user.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.PermissionUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.wbapi.IWeiboApi;

public class AddFriendsActivity extends BaseActivityPh {


    int loginContactRequestCode = 1001;
    /**
     * Each code must differ (1001 and 1002) so onActivityResult knows which click to replay after
     * login.
     */
    int loginWeiboRequestCode = loginContactRequestCode + 1;


    /**
     * Three outcomes: not logged in starts login, an invalid Weibo token starts Weibo login first,
     * and a valid token opens the Sina list directly.
     */
    public void onWeiboClicked(View view) {
        EventLogger.logEvent("click_add_friend_wb");
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, loginWeiboRequestCode);
        } else {
            if (!IWeiboApi.getInstance().isTokenValid(getContext())) {
                IWeiboApi.getInstance().sendLogin(getHostInterface(), false, new IWeiboApi.LoginListener() {
                    @Override
                    public void onWeiboLoginFinish(boolean succ, UserBean user) {
                        // A failed or cancelled Weibo login leaves the screen as it is.
                        if (succ) {
                            FlowUtil.startSinaList(getHostInterface());
                        }
                    }
                });
            } else {
                FlowUtil.startSinaList(getHostInterface());
            }
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.add_friends);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==loginContactRequestCode) {
            if (ContextManager.getInstance().isLoggedIn()) {
                // Passing null is fine because the click handlers never read their View argument.
                // If login was cancelled, nothing is replayed.
                onContactClicked(null);
            }
        } else if (requestCode==loginWeiboRequestCode) {
            if (ContextManager.getInstance().isLoggedIn()) {
                onWeiboClicked(null);
            }
        } else  {
            // Any request code other than the two login codes is offered to the Weibo login
            // handler and then to the base class, with the same arguments.
            IWeiboApi.getInstance().handleLoginActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onContactClicked(View v) {
        EventLogger.logEvent("click_add_friend_contact");
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, loginContactRequestCode);
        } else {
            // The contact list opens only after the read-contacts permission is granted.
            PermissionUtil.checkPermissionReadContacts(getHostInterface(), new Runnable() {
                @Override
                public void run() {
                    FlowUtil.startContactList(getHostInterface());
                }
            }, null);
        }
    }

    public void onQQClicked(View v) {
        EventLogger.logEvent("click_add_friend_qq");
        ShareBusiness.getInstance().shareQQ(this, SystemConfigManager.getInstance().getInviteShareObject(), true, new Callback2<Void>() {
            @Override
            public void callback(Void v) {
                // The indicator is dismissed only by the 4000 ms delayed post below, whatever
                // happens to the share.
                showDefaultLoading();
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 4000);
            }
        }, null, null);
    }

    public void onSearchClicked(View v) {
        EventLogger.logEvent("click_add_friend_search");
        FlowUtil.startUserSearch(getHostInterface());
    }

    public void onWeChatClicked(View v) {
        EventLogger.logEvent("click_add_friend_wx");
        // Works like onQQClicked, but passes the context and one less trailing argument.
        ShareBusiness.getInstance().shareWechat(getContext(), SystemConfigManager.getInstance().getInviteShareObject(), true, new Callback2<Void>() {
            @Override
            public void callback(Void v) {
                showDefaultLoading();
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 4000);
            }
        }, null);
    }

}
