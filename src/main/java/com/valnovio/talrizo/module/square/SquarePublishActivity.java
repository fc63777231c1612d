/*
 * First step of publishing: shows the current user's avatar and offers two ways to pick a
 * training, choosing an existing one or editing a new one, both opened under request code 1001.
 * When either returns OK, this screen reports OK to its own caller and closes; other request codes
 * go to the base class, and a cancel leaves it open. finish also plays the exit transition.
 */
package com.valnovio.talrizo.module.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.business.common.UserManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.ActivityLauncher;

@BindLayout(R.layout.square_publish)
public class SquarePublishActivity extends BaseActivityPh {

    @BindView(R.id.avatar)
    LazyLoadingImageView avatarImage;

    final int requestCode = 1001;

    @Override
    protected void onLoadData(ModelNotifier state) {

    }

    @Override
    public void finish() {
        // The exit transition is applied after finishing, so it runs on every close, including
        // after a successful result.
        super.finish();

        applyExitTransition();
    }

    @Override
    protected void init(Bundle data) {

        avatarImage.setImageIdMediumRound(UserManager.getInstance().getCurrentUser().getAvatar());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @BindClick(R.id.selectCurrent)
    public void onSelectCurrentClicked(View view) {
        ActivityLauncher.startSquareSelect(getActivity(), requestCode);
    }

    @BindClick(R.id.selectNew)
    public void onSelectNewClicked(View view) {
        // Null arguments open the editor without an existing training.
        ActivityLauncher.startStructedTrainingEdit(getActivity(), null, null, requestCode);
    }

}
