package com.valnovio.talrizo.module.train.cat;

import android.view.View;

import com.valnovio.talrizo.helper.ActivityNavigator;

/**
 * Opens the full program list from the footer.
 */
class ProgramCategoryActivity$4 implements View.OnClickListener {
    final ProgramCategoryActivity activity;

    ProgramCategoryActivity$4(ProgramCategoryActivity programCategoryActivity) {
        this.activity = programCategoryActivity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openAllPrograms(this.activity.getBaseActivity());
    }
}
