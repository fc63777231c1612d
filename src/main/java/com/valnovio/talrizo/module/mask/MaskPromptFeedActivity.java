/*
 * Shows a full-screen feed prompt, and each time it closes it hands its own key to
 * AppUtil.setMaskViewShown and fades out.
 */
package com.valnovio.talrizo.module.mask;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class MaskPromptFeedActivity extends BaseActivityPh {
   

    @Override
    public void finish() {
        // Tapping the background closes the prompt through this method too, so every way of
        // closing passes the key on and uses the fade.
        super.finish();
        AppUtil.setMaskViewShown(getContext(), "KEYSP_MASK_VIEW_FEED");
        // Android applies the pending transition to the finish just before it, so the fade
        // replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.mask_prompt_feed);
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }

    @Override
    public void onBackgroundClicked(View view){
        finish();
    }
}
