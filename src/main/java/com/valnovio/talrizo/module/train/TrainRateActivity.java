/*
 * Shows the comment_edit layout as a screen once the base activity has been created; init and
 * reloadUi are empty, so it loads no data and does nothing on model notifications.
 */
package com.valnovio.talrizo.module.train;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class TrainRateActivity extends BaseActivityPh {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_edit);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }
}
