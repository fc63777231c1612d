/*
 * Hosts SplashForgotPasswordFragment as the whole window content and passes it the mobile number
 * from MOBILE_KEY under the fragment's ARG_MOBILE key. The activity finishes once the fragment
 * reports a completed reset through onPasswordReset.
 */
package com.valnovio.talrizo.module.login;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.util.BundleBuilder;
import com.valnovio.talrizo.module.entry.splash.SplashForgotPasswordFragment;

public class ForgotPasswordActivity extends BaseLoginActivity implements SplashForgotPasswordFragment.PasswordResetListener{

    public static String MOBILE_KEY = "KEY_S_MOBILE";

    @Override
    public void onPasswordReset() {
        finish();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Fragment fragment = new SplashForgotPasswordFragment();
        fragment.setArguments(BundleBuilder.create().putString(SplashForgotPasswordFragment.ARG_MOBILE, savedInstanceState.getString(MOBILE_KEY)).getBundle());
        // Replacing into android.R.id.content places the fragment directly in the window's root
        // view, so no layout file is inflated.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }
}
