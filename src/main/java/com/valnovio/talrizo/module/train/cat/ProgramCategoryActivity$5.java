package com.valnovio.talrizo.module.train.cat;

import android.view.View;

import com.valnovio.talrizo.helper.ActivityNavigator;

/**
 * Opens the full video list from the footer.
 */
class ProgramCategoryActivity$5 implements View.OnClickListener {
    final ProgramCategoryActivity activity;

    ProgramCategoryActivity$5(ProgramCategoryActivity programCategoryActivity) {
        this.activity = programCategoryActivity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openAllVideos(this.activity.getBaseActivity());
    }
}
