/*
 * Tests QQ login and binding through the Tencent class on the test classpath, where completeLogin
 * finishes a login that a click began. installQq registers a launchable QQ package with
 * Robolectric's package manager, and qqProfile builds the profile JSON handed back with each
 * login. One test logs in from the splash screen and expects the profile steps. The other binds QQ
 * from account settings and checks the server profile, then taps WeChat with no WeChat app
 * installed and checks that no wxId was stored.
 */
package com.valnovio.talrizo.module.entry.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.business.common.ContextManager;
import com.tencent.tauth.Tencent;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.login.infomation.FillGuideFragment;
import com.valnovio.talrizo.module.setting.account.AccountManageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Third-party login and bind (J5) through QQ (its SDK stand-in ends the login with a test call);
 * WeChat uses the real SDK, whose login needs the WeChat app and WeChat's servers: here only its
 * "no WeChat app" path can run.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginFragmentTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    private static void installQq() {
        // a QQ app with a launcher screen, as AppUtil.isAppInstalled looks for
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.Main";
        // The resolve info is keyed to a main launcher intent for the QQ package, so a lookup of
        // exactly that intent finds it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mobileqq");
        Shadows.shadowOf(JobSupport.context().getPackageManager()).addResolveInfoForIntent(launcher, qq);
    }

    private static JSONObject qqProfile(String name) throws Exception {
        // Supplies a nickname, two empty avatar URLs and a gender as the profile returned with the
        // login.
        return new JSONObject().put("nickname", name).put("figureurl_qq_1", "").put("figureurl_qq_2", "").put("gender", "女");
    }

    @Test
    public void qqLoginMakesTheAccountAndStartsTheProfileSteps() throws Exception {
        JobSupport.startLoggedOut();
        AppManager.getInstance().agreePrivacy(true);
        installQq();
        Intent it = new Intent(JobSupport.context(), SplashActivity.class);
        it.putExtra(SplashActivity.SKIP_ANIMATION_KEY, true);
        SplashActivity activity = JobSupport.open(SplashActivity.class, it);
        JobSupport.view(activity, "loginButton").performClick();
        JobSupport.idle();
        View qqButton = JobSupport.view(activity, "qqButton");
        // Checks that the QQ button is visible once QQ counts as installed.
        assertTrue(qqButton.isShown());

        qqButton.performClick();
        // The click only begins the login; completeLogin supplies the open id, token, 3600-second
        // expiry and profile that end it.
        Tencent.completeLogin("qq-open-1", "qq-token", 3600, qqProfile("QQ Mia"));

        JobSupport.runUntil("profile steps", () ->
                activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FillGuideFragment);
        assertTrue(ContextManager.getInstance().isLoggedIn());
    }

    @Test
    public void qqAndWeChatBindFromAccountSettings() throws Exception {
        JobSupport.startLoggedIn();
        installQq();
        AccountManageActivity account = JobSupport.open(AccountManageActivity.class, new Intent(JobSupport.context(), AccountManageActivity.class));
        account.findViewById(R.id.qq).performClick();
        Tencent.completeLogin("qq-open-2", "qq-token", 3600, qqProfile("Coach QQ"));
        // Binding is checked in the server's own profile JSON, which must come to include the QQ
        // open id.
        JobSupport.runUntil("QQ bound on the server", () -> JobSupport.serverAnswer("/user/loadMyProfile").contains("qq-open-2"));

        // no WeChat app on this device: the real SDK refuses and nothing is bound
        account.findViewById(R.id.weixin).performClick();
        JobSupport.idle();
        // Checked straight after an idle with no waiting loop, since nothing is expected to reach
        // the server.
        assertFalse(JobSupport.serverAnswer("/user/loadMyProfile").contains("\"wxId\""));
    }
}
