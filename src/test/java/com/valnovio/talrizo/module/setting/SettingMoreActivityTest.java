/*
 * Exercises the settings screen and the screens it leads to in a logged-in session, with a fresh
 * SettingMoreActivity opened in setUp for every test. Each test starts from one handler or view
 * and checks its effect in a different place: a file removed from the cache folder, flags or
 * feedback held by the server, the URL handed to the web page, the login state after log out, or
 * the activity a run of taps starts. The terms test first fetches the server config itself, since
 * the URL the settings screen opens comes from that config.
 */
package com.valnovio.talrizo.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.model.server.ChangeServerActivity;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.module.setting.detail.FeedBackListActivity;
import com.valnovio.talrizo.module.setting.detail.MessageSettingActivity;
import com.valnovio.talrizo.module.setting.detail.PrivacySettingActivity;
import com.valnovio.talrizo.module.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

/** Settings (J10): clear cache, message and privacy settings, feedback, log out; the hidden server switch (J11). */
@RunWith(RobolectricTestRunner.class)
public class SettingMoreActivityTest {
    /**
     * Opened again in setUp for every test, so each test sees a freshly created screen.
     */
    private SettingMoreActivity settings;

    @Before
    public void setUp() {
        JobSupport.startLoggedIn();
        settings = JobSupport.open(SettingMoreActivity.class, new Intent(JobSupport.context(), SettingMoreActivity.class));
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // A file placed in the app's cache folder, which clearing is expected to remove.
        File cached = new File(JobSupport.context().getCacheDir(), "img.bin");
        assertTrue(cached.createNewFile());
        settings.onClearCacheClicked(null);
        // Polls rather than checking once, since the clearing may finish after the handler
        // returns.
        JobSupport.runUntil("cache cleared", () -> !cached.exists());
    }

    @Test
    public void messageAndPrivacyTogglesAreSavedOnTheServer() {
        settings.onMessageSettingClicked(null);
        MessageSettingActivity message = JobSupport.openStarted(MessageSettingActivity.class);
        // Waits for the user config before tapping, so the toggle acts on loaded values; the
        // server's answer must then show the comment flag at 0.
        JobSupport.runUntil("config loaded", () -> ContextManager.getInstance().getUserConfig() != null);
        message.findViewById(R.id.comment).performClick();
        JobSupport.runUntil("comment flag off on the server",
                () -> JobSupport.serverAnswer("/user/queryUserConfig").contains("\"flagComment\":0"));

        settings.onPrivacySettingClicked(null);
        PrivacySettingActivity privacy = JobSupport.openStarted(PrivacySettingActivity.class);
        // The privacy screen is reached from the same settings activity, which stays open
        // underneath.
        privacy.findViewById(R.id.findout_me_nearby).performClick();
        JobSupport.runUntil("nearby flag off on the server",
                () -> JobSupport.serverAnswer("/user/queryUserConfig").contains("\"flagNearby\":0"));
        // Besides the server, the toggle itself has to end up unselected on screen.
        JobSupport.runUntil("shown off", () -> !privacy.findViewById(R.id.findout_me_nearby).isSelected());
    }

    @Test
    public void feedbackFromHelpReachesTheServer() {
        // Feedback goes from help, to the feedback list, to its suggest button, and only then to
        // the form.
        settings.onFeedBackClicked(null);
        HelpActivity help = JobSupport.openStarted(HelpActivity.class);
        help.onFeedBackClicked(null);
        FeedBackListActivity list = JobSupport.openStarted(FeedBackListActivity.class);
        list.onSuggestClicked(null);
        FeedbackActivity feedback = JobSupport.openStarted(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.editText)).setText("More stretching videos please");
        feedback.onSendClicked(null);

        // The form finishing marks the send as done; only then is the server's feedback list
        // checked for the text.
        JobSupport.runUntil("feedback sent", feedback::isFinishing);
        assertTrue(JobSupport.serverAnswer("/user/getFeedbacks").contains("More stretching videos please"));
    }

    @Test
    public void termsLinkOpensTheTermsPageNotThePrivacyPage() {
        // the server config as the app fetches it at start; the seed sets the privacy page's URL
        final boolean[] fetched = {false};
        // A one-element array is used because the lambda can only change state it reaches through
        // an effectively final reference.
        SystemConfigManager.getInstance().requestUpdateSystemConfig(JobSupport.context(), "203.0.113.10", "api.service.example", (request, response, bean) -> fetched[0] = true);
        JobSupport.runUntil("config fetched", () -> fetched[0]);
        JobSupport.view(settings, "userProtocol").performClick();
        // runUntilStarted gives back the intent of the started web page, and its KEY_S_URL extra
        // is the page address.
        String url = JobSupport.runUntilStarted(WebViewActivity.class).getStringExtra("KEY_S_URL");
        // The expected value is the terms address, so the test fails if the link opens the privacy
        // page from the config instead.
        assertEquals("http://www.vendor-app.example/terms/user.html", url);
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() {
        settings.onLogoutClicked(null);
        // Log out asks for confirmation first; the positive button accepts it.
        JobSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        JobSupport.runUntilStarted(SplashActivity.class);
        // Reaching the splash screen is not enough on its own; the session must also report logged
        // out.
        assertFalse(ContextManager.getInstance().isLoggedIn());
    }

    @Test
    public void fiveQuickTapsOnHelpOpenTheServerSwitch() {
        HelpActivity help = JobSupport.open(HelpActivity.class, new Intent(JobSupport.context(), HelpActivity.class));
        // Four taps in a row start nothing, checked by getNextStartedActivity returning null.
        for (int i = 0; i < 4; i++) help.onFakeClicked(null);
        assertTrue(Shadows.shadowOf(help).getNextStartedActivity() == null);
        // The fifth tap is the one that opens the server switch.
        help.onFakeClicked(null);
        JobSupport.openStarted(ChangeServerActivity.class);
    }
}
