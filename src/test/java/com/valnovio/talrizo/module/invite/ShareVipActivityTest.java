package com.valnovio.talrizo.module.invite;

import android.content.Intent;
import android.view.ViewGroup;

import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.LocalServer;

/**
 * Inviting friends to membership (J51): a member's invite page shows six slots, empty with no one invited yet; an
 * empty slot shares the member's invite to WeChat, which is not installed here.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareVipActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aMemberInvitesAFriendFromAnEmptySlot() {
        JobSupport.startLoggedIn();
        LocalServer.setVip(ContextManager.getInstance().getCurrentUser().getId(), true);
        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        FlowUtil.startInviteFriend(menus); // the menus' invite item
        ShareVipActivity invite = JobSupport.openStarted(ShareVipActivity.class);
        ViewGroup slots = (ViewGroup) JobSupport.view(invite, "invite_users");
        JobSupport.runUntil("six slots", () -> slots.getChildCount() == 6);
        JobSupport.view(slots.getChildAt(0), "invite_new").performClick();
        JobSupport.runUntil("handed to WeChat", () -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }
}
