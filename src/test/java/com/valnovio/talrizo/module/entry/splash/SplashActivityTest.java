/*
 * Exercises SplashActivity's login, sign-up and forgot-password screens and the first-login
 * profile steps, driving views by id name through JobSupport and reading SMS codes from
 * LocalServer. setUp starts logged out, agrees to the privacy terms and builds the activity with
 * the animation skipped, so each test begins on the sign-up screen. signUp is shared: it registers
 * a new mobile and waits until the content container shows FillGuideFragment, where the
 * profile-step tests continue. The sign-up tests each use a different mobile, ending 77, 78 or 79,
 * so their registrations differ.
 */
package com.valnovio.talrizo.module.entry.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.home.HomeActivity2;

import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.login.FirstLoginActivity;
import com.valnovio.talrizo.module.login.UserTrainLabelRecommendActivity;
import com.valnovio.talrizo.module.login.infomation.FillGuideFragment;
import com.valnovio.talrizo.module.login.infomation.FillUserAvatarFragment;
import com.valnovio.talrizo.module.login.infomation.FillUserNameFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/** Log in, sign up and reset the password on the login screens SplashActivity hosts (J2, J3, J4) and the profile steps after the first login (J6). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private SplashActivity activity;

    @Before
    public void setUp() {
        JobSupport.startLoggedOut();
        AppManager.getInstance().agreePrivacy(true);
        // as mFU.startLogin opens it: straight onto the sign-up screen, which links to the login screen
        Intent it = new Intent(JobSupport.context(), SplashActivity.class);
        it.putExtra(SplashActivity.SKIP_ANIMATION_KEY, true);
        activity = Robolectric.buildActivity(SplashActivity.class, it).setup().get();
        JobSupport.idle();
    }

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    private void type(String idName, String text) {
        ((EditText) JobSupport.view(activity, idName)).setText(text);
    }

    @Test
    public void logInWithMobileAndPasswordOpensHome() {
        // The sign-up screen is shown first, so this click only switches to the login screen; the
        // second click on the same id submits the form.
        JobSupport.view(activity, "loginButton").performClick();
        JobSupport.idle();
        type("mobile", JobSupport.MOBILE);
        type("password", JobSupport.PASSWORD);
        JobSupport.view(activity, "loginButton").performClick();

        // Login completes asynchronously: the test waits for the session, then for HomeActivity2
        // to be started, before checking which user is current.
        JobSupport.runUntil("logged in", () -> ContextManager.getInstance().isLoggedIn());
        JobSupport.runUntilStarted(HomeActivity2.class);
        assertEquals(JobSupport.MOBILE, ContextManager.getInstance().getCurrentUser().getMobile());
    }

    private void signUp(String mobile) {
        type("mobile", mobile);
        JobSupport.view(activity, "protocolCheckBox").performClick();
        // the captcha stand-in reports no service, so the code is asked without a token
        JobSupport.view(activity, "verifyCodeButton").performClick();
        // Polls until LocalServer holds a code for this mobile, then types that same code back.
        JobSupport.runUntil("code issued", () -> LocalServer.lastCode(mobile) != null);
        type("verifyCode", LocalServer.lastCode(mobile));
        type("password", "runner1");
        JobSupport.view(activity, "registButton").performClick();

        // Registration counts as done once the profile guide is the fragment in the content
        // container.
        JobSupport.runUntil("profile steps", () -> shown() instanceof FillGuideFragment);
    }

    private Object shown() {
        // The fragment now in R.id.content tells which screen or step is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void signUpWithMobileAndSmsCodeLogsTheNewUserInAndStartsTheProfileSteps() {
        String mobile = "13900000077";
        signUp(mobile);
        assertEquals(mobile, ContextManager.getInstance().getCurrentUser().getMobile());
        // Releasing the session first makes the login below prove that the new account and its
        // password exist on the server.
        ContextManager.getInstance().release();
        JobSupport.login(mobile, "runner1");
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheSmsCode() {
        JobSupport.view(activity, "loginButton").performClick();
        JobSupport.idle();
        type("mobile", JobSupport.MOBILE);
        // The mobile is typed on the login screen before the forgot screen opens; nothing is typed
        // on that screen before the code is requested.
        JobSupport.view(activity, "forgotButton").performClick();
        JobSupport.idle();
        JobSupport.view(activity, "verifyCodeButton").performClick();
        JobSupport.runUntil("code issued", () -> LocalServer.lastCode(JobSupport.MOBILE) != null);
        type("verifyCode", LocalServer.lastCode(JobSupport.MOBILE));
        type("password", "newpass9");
        JobSupport.view(activity, "confirmButton").performClick();

        // Success is the return to SplashLoginFragment, and the new password is then proved by a
        // real login.
        JobSupport.runUntil("back on the login screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content) instanceof SplashLoginFragment);
        JobSupport.login(JobSupport.MOBILE, "newpass9");
    }

    @Test
    public void firstLoginProfileStepsSendTheNameAndEndOnTheLabelRecommendations() {
        signUp("13900000078");
        // Leaves the guide for the name step.
        JobSupport.view(activity, "guideViewNextButton").performClick();
        JobSupport.runUntil("name step", () -> shown() instanceof FillUserNameFragment);
        type("nickname", "Runner78");
        JobSupport.view(activity, "nextButton").performClick();
        JobSupport.runUntil("avatar step", () -> shown() instanceof FillUserAvatarFragment);
        // skip avatar, gender, height/weight and identity
        for (int i = 0; i < 4; i++) {
            // Calls the activity's skip handler directly with a null view, once for each of the
            // four steps named above, idling after each so the next step is shown.
            activity.onSkipClicked(null);
            JobSupport.idle();
        }
        // runUntilStarted hands back the intent that launched FirstLoginActivity, and building it
        // here runs that screen so it can start the label recommendations.
        Intent first = JobSupport.runUntilStarted(FirstLoginActivity.class);
        Robolectric.buildActivity(FirstLoginActivity.class, first).setup();
        JobSupport.runUntilStarted(UserTrainLabelRecommendActivity.class);

        ContextManager.getInstance().release();
        JobSupport.login("13900000078", "runner1");
        // The nickname typed in the name step is what the server returns for the user after a
        // fresh login.
        assertEquals("Runner78", ContextManager.getInstance().getCurrentUser().getUsername());
    }

    @Test
    public void heightRulerDraggedOnFromTheStartingHeight() {
        signUp("13900000079");
        // skip guide, name, avatar and gender: no gender starts the rulers at 160 cm / 50 kg
        for (int i = 0; i < 4; i++) {
            activity.onSkipClicked(null);
            JobSupport.idle();
        }
        // the step names its units
        assertEquals("cm kg", ((TextView) JobSupport.view(activity, "userHeightUnit")).getText() + " " + ((TextView) JobSupport.view(activity, "userWeightUnit")).getText());
        View ruler = JobSupport.view(activity, "heightRuler");
        // An 800 by 200 bitmap gives the ruler a canvas, and it is drawn before the drag and again
        // after it, as frames would be on a device.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888));
        ruler.draw(canvas);
        ruler.draw(canvas);
        // a finger's slow drag 60 px to the left, drawn as on a device
        long down = SystemClock.uptimeMillis();
        // Sends twelve events 100 ms apart at y 10. The down is at x 160, and each move steps 6 px
        // left until x 100 at i 10. min(i, 10) caps the travel at 60 px, so the up at i 11 also
        // lands at x 100.
        for (int i = 0; i <= 11; i++) {
            MotionEvent e = MotionEvent.obtain(down, down + i * 100, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 160 - 6 * Math.min(i, 10), 10, 0);
            ruler.dispatchTouchEvent(e);
            // Each obtained event is recycled once it has been dispatched.
            e.recycle();
        }
        ruler.draw(canvas);
        JobSupport.idle();
        // The height label is parsed as a float; the 60 px drag to the left must raise it above
        // the starting 160 but keep it under 163.
        float height = Float.parseFloat(((TextView) JobSupport.view(activity, "userHeight")).getText().toString());
        assertTrue("height " + height, height > 160 && height < 163);
    }
}
