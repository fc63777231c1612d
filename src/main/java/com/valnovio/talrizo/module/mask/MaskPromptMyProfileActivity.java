/*
 * Shows a profile prompt whose top anchor view is moved down by a pixel offset read in init. It
 * closes at once when no offset is given. Each time it closes it hands its own key to
 * AppUtil.setMaskViewShown and fades out.
 */
package com.valnovio.talrizo.module.mask;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class MaskPromptMyProfileActivity extends BaseActivityPh {

    /**
     * Top margin for the anchor view, read from the bundle in init. A value of 0 means no usable
     * position.
     */
    int anchorTop;

    @Override
    public void finish() {
        super.finish();
        AppUtil.setMaskViewShown(getContext(), "KEYSP_MASK_VIEW_MY_PROFILE");
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.mask_prompt_my_profile);
        // The bundle key's spelling must match the key the caller uses to store the offset, or the
        // read falls back to 0 and the prompt closes.
        anchorTop = savedInstanceState.getInt("KEY_I_ACNCHOR_TOP", 0);
        if (anchorTop==0) {
            finish();
            // Returning here keeps the code below from moving the anchor of a prompt that is
            // already finishing.
            return;
        }
        // Align the prompt with the anchor position passed in by the caller
        View topView = findViewById(R.id.topAnchor);
        // The cast needs the anchor's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)topView.getLayoutParams();
        lp.topMargin = anchorTop;
        // Without requestLayout the changed margin would not be applied until some other layout
        // pass ran.
        topView.requestLayout();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }

    @Override
    public void onBackgroundClicked(View view){
        finish();
    }
}
