/*
 * Lets the signed-in user choose between creating a new square entry and picking an existing one,
 * with their avatar shown above the two choices. Both choices launch the next screen with the same
 * request code. A RESULT_OK that comes back under that code is passed on to this screen's caller
 * before it closes, so the publish chain unwinds in one step.
 */
package com.valnovio.talrizo.module.movement.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

@BindLayout(R.layout.square_publish)
public class SquarePublishActivity extends BaseActivityPh {

    @BindView(R.id.avatar)
    LazyLoadingImageView avatar;


    /**
     * Shared by both launch paths. onActivityResult only acts on results tagged with this value
     * and hands any other code to the superclass.
     */
    final int requestCode = 1001;

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so that the exit uses the fade transition.
        exitFadeTransition();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        UserBean user = ContextManager.getInstance().getCurrentUser();
        avatar.setImageIdMediumRound(user.getAvatar());
    }

    @BindClick(R.id.selectNew)
    public void onSelectNewClicked(View v) {
        FlowUtil.startSquareCreate(getHostInterface(), null, null, requestCode);
        EventLogger.logEvent("publish_square_st_click_choose_creat_new");
    }

    @BindClick(R.id.selectCurrent)
    public void onSelectCurrentClicked(View v) {
        FlowUtil.startSquareSelect(getHostInterface(), requestCode);
        EventLogger.logEvent("publish_square_st_click_choose_exist");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // A cancelled or failed result leaves this screen open, so the user can still pick the
            // other option.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }


}
