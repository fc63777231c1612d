/*
 * Hosts email registration. It shows the email entry fragment first. When the verify-code fragment
 * reports success, it starts the registration flow, and it closes itself with RESULT_OK once that
 * flow returns success.
 */
package com.valnovio.talrizo.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.entry.splash.SplashRegistEmailFragment;
import com.valnovio.talrizo.module.entry.splash.SplashRegistEmailVerifyCodeFragment;

public class EmailRegistActivity extends BaseActivityPh implements SplashRegistEmailVerifyCodeFragment.RegistCallback {
    @Override

    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.blank);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new SplashRegistEmailFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onRegistSuccess2() {

        FlowUtil.initResource(getApplicationContext());
        // Request code 175 ties the flow's result back to onActivityResult below.
        FlowUtil.startRegistFlow(getHostInterface(), 175);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK for code 175 leaves this screen open, and results for
        // other request codes go to the superclass.
        if (requestCode == 175) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                this.finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }
}
