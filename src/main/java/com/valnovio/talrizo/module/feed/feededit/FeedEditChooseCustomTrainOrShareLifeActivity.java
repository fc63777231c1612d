/*
 * Shows a choice between sharing everyday life and sharing a training entry, and starts the
 * matching flow with request code 101. When either flow returns RESULT_OK, this screen closes
 * without setting a result of its own. Both choices are fixed buttons in the layout, so reloadUi
 * has nothing to redraw.
 */
package com.valnovio.talrizo.module.feed.feededit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

@BindLayout(R.layout.activity_feed_edit_train_or_life)
public class FeedEditChooseCustomTrainOrShareLifeActivity extends BaseActivityPh {
    final int requestCode = 101;

    public TrainContext trainContext;

    @Override
    protected void init(Bundle bundle) {
        // A missing key or bad JSON leaves this field null; neither click handler here reads it.
        this.trainContext = JsonUtil.fromJsonString(bundle.getString("KEY_S_TRAIN_CONTEXT"), TrainContext.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both flows share request code 101, so a success from either one closes the chooser, and
        // a cancel leaves it open.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @BindClick(R.id.feedEditShareLife)
    public void onShareLifeClicked(View v) {
        FlowUtil.startFeedEditShareLife(this, requestCode);
    }

    @BindClick(R.id.feedEditShareTrain)
    public void onShareTrainClicked(View v) {
        FlowUtil.startFeedEditChooseCustomTrainTitle(getHostInterface(), requestCode);
    }
}
