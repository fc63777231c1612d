package com.valnovio.talrizo.module.share;

import android.content.Intent;

import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.program.detail.ProgramDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LocalServer;

/**
 * A member's paid-program invite (J51): the program's gift button asks the server for the member's invites left and
 * offers them for sharing; the share goes to WeChat, which is not installed here.
 */
@RunWith(RobolectricTestRunner.class)
public class VipInviteActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aMemberSharesAnInviteToAPaidProgram() {
        JobSupport.startLoggedIn();
        LocalServer.setVip(ContextManager.getInstance().getCurrentUser().getId(), true);
        // the server's settings, as the app's start fetches them (they offer the gift button)
        boolean[] config = {false};
        SystemConfigManager.getInstance().requestUpdateSystemConfig(JobSupport.context(), "203.0.113.10", "api.service.example", (rq, rs, b) -> config[0] = true);
        JobSupport.runUntil("settings fetched", () -> config[0]);
        ProgramDetailActivity detail = JobSupport.open(ProgramDetailActivity.class,
                new Intent(JobSupport.context(), ProgramDetailActivity.class).putExtra("KEY_I_PROGRAM_ID", 3));
        org.junit.Assert.assertTrue("the gift button shown", JobSupport.view(detail, "vipGift").isShown());
        JobSupport.view(detail, "vipGift").performClick();
        VipInviteActivity invite = JobSupport.openStarted(VipInviteActivity.class);
        JobSupport.runUntil("the invites left", () -> JobSupport.viewWithText(invite, "您还有3个邀请名额可以使用") != null);
        JobSupport.view(invite, "wechat").performClick();
        JobSupport.runUntil("handed to WeChat", () -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFeedButtonSharesToTheFeed() {
        JobSupport.startLoggedIn();
        // the app's event log, shown as toasts, tells a feed share from a chat share
        ReflectionHelpers.setStaticField(EventLogger.class, "toastEnabled", true);
        try {
            VipInviteActivity invite = JobSupport.open(VipInviteActivity.class,
                    new Intent(JobSupport.context(), VipInviteActivity.class).putExtra("KEY_I_LEFT_COUNT", 3));
            JobSupport.view(invite, "wechatFeed").performClick();
            JobSupport.runUntil("logged as a feed share", () -> ShadowToast.showedToast("share_wxfeed"));
        } finally {
            ReflectionHelpers.setStaticField(EventLogger.class, "toastEnabled", false);
        }
    }
}
