package com.valnovio.talrizo.module.login;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

/**
 * Completes the user's healthy data: height and weight first (HeightWeightPerfectFragment), which
 * goes on to the training goal (TrainIntentPerfectFragment) in R.id.content when none is set.
 */
public class PerfectUserHealthyDataActivity extends BaseActivityPh {

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_perfect_healthy_data);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new HeightWeightPerfectFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    public void setBackeVisibility(boolean visible) {
        findViewById(R.id.menuBack).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
