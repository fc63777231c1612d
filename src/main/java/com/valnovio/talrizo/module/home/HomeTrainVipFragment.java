/*
 * Fills the VIP tab with the member view when ContextManager reports VIP, and otherwise with the
 * purchase guide. The check runs again on each VIP-update or logout notification. Both child
 * fragments are created lazily and kept in fields, so switching back reuses the same instance.
 */
package com.valnovio.talrizo.module.home;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

@BindLayout(R.layout.home_train_vip)
public class HomeTrainVipFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    HomeTrainVipBuyGuideFragment buyGuideFragment;
    HomeTrainVipMemberFragment memberFragment;

    @Override
    protected void init(Bundle extra) {
        reloadUiIfReady();
        // Both notifications lead to the same reload, which picks the child fragment again.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_VIP_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGOUT");
    }

    @Override
    public void onNotification(String name, Object content) {
        if (name.equals("NOTIFICATION_USER_VIP_UPDATE")) {
            reloadUiIfReady();
        } else if (name.equals("NOTIFICATION_LOGOUT")) {
            reloadUiIfReady();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        if (ContextManager.getInstance().isVip()) {
            if (memberFragment==null) {
                memberFragment = new HomeTrainVipMemberFragment();
            }
            // Replacing the child drops whichever fragment was shown. commitAllowingStateLoss
            // keeps this from throwing after the state is saved.
            getChildFragmentManager().beginTransaction().replace(R.id.vipContent, memberFragment).commitAllowingStateLoss();
        } else {
            if (buyGuideFragment==null) {
                buyGuideFragment = new HomeTrainVipBuyGuideFragment();
            }
            getChildFragmentManager().beginTransaction().replace(R.id.vipContent, buyGuideFragment).commitAllowingStateLoss();
        }
    }

}
