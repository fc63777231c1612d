/*
 * Shows the feedback menu and starts the feedback flow for the tapped entry, with that entry's
 * prompt text and a number: 1 from onSuggestClicked, 2 from onComplaintClicked, 3 from
 * onCostClicked.
 */
package com.valnovio.talrizo.module.setting.detail;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class FeedBackListActivity extends BaseActivityPh {
    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.feedbacks);
    }

    public void onComplaintClicked(View view) {
        FlowUtil.startFeedback(getContext(), "请尽可能详细的描述问题的原因、现象等信息。", 2);
    }

    public void onCostClicked(View view) {
        // Only this prompt also asks the user to fill in contact details first; the other two
        // entries share one prompt and differ only in the number.
        FlowUtil.startFeedback(getContext(), "为了更好的帮助您解决问题，请先填写好联系方式再尽可能详细的描述问题的原因、现象等信息。", 3);
    }

    public void onSuggestClicked(View view) {
        FlowUtil.startFeedback(getContext(), "请尽可能详细的描述问题的原因、现象等信息。", 1);
    }

    @Override
    protected void reloadUi(ModelNotifier mn) {
    }
}
