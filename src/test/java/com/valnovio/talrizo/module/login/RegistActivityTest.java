/*
 * Walks the sign-up screen through its two paths against the local stub server, by mobile with an
 * SMS code and by email with a mailed code, and passes once the profile-step screen has started
 * and the current user carries the number or address that was typed. Each test starts logged out
 * and reads its code back from LocalServer.lastCode, keyed by that number or address, so the code
 * has to be requested before it can be typed.
 */
package com.valnovio.talrizo.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/**
 * Sign up on the screen mFU.startRegist opens (J3, from the logged-out settings): by mobile, the code button asks the
 * code, the account is made, the profile steps follow; by email through its link, the same with the code sent to the mail.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void signUpWithTheSmsCodeStartsTheProfileSteps() {
        JobSupport.startLoggedOut();
        RegistActivity regist = JobSupport.open(RegistActivity.class, new Intent(JobSupport.context(), RegistActivity.class));
        String mobile = "13900000091";
        ((EditText) regist.findViewById(R.id.mobile)).setText(mobile);
        // performClick returns true only when a click listener is set, so this also checks that
        // the code button is wired.
        assertTrue(regist.findViewById(R.id.verifyCodeButton).performClick());
        // The code is issued asynchronously, so reading lastCode before this wait would give null.
        JobSupport.runUntil("code issued", () -> LocalServer.lastCode(mobile) != null);
        ((EditText) regist.findViewById(R.id.verifyCode)).setText(LocalServer.lastCode(mobile));
        ((EditText) regist.findViewById(R.id.password)).setText("runner9");
        regist.findViewById(R.id.registButton).performClick();

        JobSupport.runUntilStarted(RegistFlowActivity.class);
        assertEquals(mobile, ContextManager.getInstance().getCurrentUser().getMobile());
    }

    @Test
    public void signUpByEmailWithTheMailedCodeStartsTheProfileSteps() {
        JobSupport.startLoggedOut();
        RegistActivity regist = JobSupport.open(RegistActivity.class, new Intent(JobSupport.context(), RegistActivity.class));
        // The handler is called directly with a null view; the email form comes up as a newly
        // started EmailRegistActivity, which openStarted picks up.
        regist.onEmailClicked(null);
        EmailRegistActivity email = JobSupport.openStarted(EmailRegistActivity.class);
        String mail = "mia.new@example.com";
        assertFalse("sign-up waits for an email and a password", email.findViewById(R.id.registButton).isEnabled());
        ((EditText) email.findViewById(R.id.mobile)).setText(mail);
        ((EditText) email.findViewById(R.id.password)).setText("runner9");
        email.findViewById(R.id.registButton).performClick();
        JobSupport.runUntil("code mailed", () -> LocalServer.lastCode(mail) != null);
        // The code field exists only after the first submit, so typing into it any earlier would
        // hit a null view.
        JobSupport.runUntil("code step", () -> email.findViewById(R.id.verifyCode) != null);
        assertFalse("sign-up waits for the code", email.findViewById(R.id.registButton).isEnabled());
        ((EditText) email.findViewById(R.id.verifyCode)).setText(LocalServer.lastCode(mail));
        // The same button, pressed a second time, now submits the code.
        email.findViewById(R.id.registButton).performClick();

        JobSupport.runUntilStarted(RegistFlowActivity.class);
        // The email path checks getEmail where the mobile path checks getMobile, each against the
        // value typed.
        assertEquals(mail, ContextManager.getInstance().getCurrentUser().getEmail());
    }
}
