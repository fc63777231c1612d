/*
 * Help screen whose click handlers open the feedback list, open the help page whose address comes
 * from SystemConfigManager in a web view, or count hidden taps that open the server switcher. init
 * and reloadUi are empty, since the layout comes from BindLayout and there is no model state to
 * show.
 */
package com.valnovio.talrizo.module.setting;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.module.AppHelper;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

@BindLayout(R.layout.help)
public class HelpActivity extends BaseActivity {
    long lastClickTime;
    int clickCount;

    // Five taps within two seconds of the first one open the server switcher.
    public void onFakeClicked(View view) {
        long now = System.currentTimeMillis();
        // lastClickTime changes only on a reset, so the window is measured from the first tap.
        // Since the field starts at 0, the very first tap always resets. Example: taps at 0, 400,
        // 900, 1500 and 1900 ms bring the count to 5 and open the switcher; a tap at 2100 ms would
        // restart at 1.
        if (now - lastClickTime > 2000) {
            lastClickTime = now;
            clickCount = 1;
        } else {
            clickCount++;
            if (clickCount >= 5) {
                // Reset before opening, so another full run of five taps is needed to open it
                // again.
                clickCount = 0;
                AppHelper.startChangeServer(this.getContext());
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

    public void onFeedBackClicked(View view) {
        FlowUtil.startFeedbackList(this);
    }

    public void onHelpClicked(View view) {
        FlowUtil.startWebView(this, SystemConfigManager.getInstance().getHelpUrl());
    }


}
