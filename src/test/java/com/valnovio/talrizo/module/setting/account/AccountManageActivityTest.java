/*
 * Covers two account-security flows, each setting up its own session since there is no shared
 * setUp: binding an email as a second user who logs in by password, and setting a new password for
 * the default user after an SMS check. Verification codes are read back from LocalServer.lastCode
 * once the server has issued them. The password test sends a wrong code first and waits for its
 * loading dialog to close before sending the right one, then proves the change by logging in again
 * with the new password.
 */
package com.valnovio.talrizo.module.setting.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.setting.account.verify.AccountSafeVerifyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LocalServer;

/** Account and security (J9): bind an email with its code; set a new password after the SMS check (a wrong code first). */
@RunWith(RobolectricTestRunner.class)
public class AccountManageActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    /**
     * Every test opens the account screen through this helper, with a fresh explicit intent.
     */
    private AccountManageActivity openAccount() {
        return JobSupport.open(AccountManageActivity.class, new Intent(JobSupport.context(), AccountManageActivity.class));
    }

    /**
     * After setting the text, idle lets the screen react, such as enabling its buttons, before the
     * next tap.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        JobSupport.idle();
    }

    @Test
    public void bindEmailWithItsCode() {
        // Starts logged out so the test can create and log in a different user with its own mobile
        // and password.
        JobSupport.startLoggedOut();
        JobSupport.otherUser("13900000103", "Mia");
        JobSupport.login("13900000103", "x1");

        openAccount().findViewById(R.id.email).performClick();
        BindEmailActivity bind = JobSupport.openStarted(BindEmailActivity.class);
        type(bind, R.id.email, "mia@example.com");
        bind.findViewById(R.id.verifyCodeButton).performClick();
        // Polls until the server has issued a code for this address, since the request is
        // asynchronous.
        JobSupport.runUntil("code issued", () -> LocalServer.lastCode("mia@example.com") != null);
        type(bind, R.id.verifyCode, LocalServer.lastCode("mia@example.com"));
        bind.findViewById(R.id.confirmButton).performClick();

        // The bind screen finishing marks success; the server's profile must then hold the email.
        JobSupport.runUntil("bound", bind::isFinishing);
        assertTrue(JobSupport.serverAnswer("/user/loadMyProfile").contains("\"email\":\"mia@example.com\""));
    }

    @Test
    public void setPasswordAfterTheSmsCheck() {
        JobSupport.startLoggedIn();
        openAccount().findViewById(R.id.password).performClick();
        AccountSafeVerifyActivity verify = JobSupport.openStarted(AccountSafeVerifyActivity.class);
        verify.findViewById(R.id.verifyCodeButton).performClick();
        JobSupport.runUntil("code issued", () -> LocalServer.lastCode(JobSupport.MOBILE) != null);
        // "0" is sent first as a wrong code.
        type(verify, R.id.verifyCode, "0");
        verify.findViewById(R.id.confirmButton).performClick();
        // A dialog shows right after confirm, and waiting for it to close means the wrong code's
        // answer has come back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        JobSupport.runUntil("a wrong code's loading dismissed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Reads the code again after the failed try, then confirms with the right one.
        type(verify, R.id.verifyCode, LocalServer.lastCode(JobSupport.MOBILE));
        verify.findViewById(R.id.confirmButton).performClick();

        // The set-password screen only opens after the right code.
        SetPasswordActivity set = JobSupport.openStarted(SetPasswordActivity.class);
        type(set, R.id.password, "fresh456");
        set.findViewById(R.id.confirmButton).performClick();
        JobSupport.runUntil("password set", set::isFinishing);

        // The session is released so the login below has to succeed with the new password.
        ContextManager.getInstance().release();
        JobSupport.login(JobSupport.MOBILE, "fresh456");
    }
}
