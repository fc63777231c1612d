/*
 * Shows a static guide screen whose only action is a next button, whose click hands control back
 * to the hosting activity through NextStepListener on the UI thread. No state is kept, and init
 * and reloadUi do nothing.
 */
package com.valnovio.talrizo.module.login.infomation;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

@BindLayout(R.layout.login_fill_guide)
public class FillGuideFragment  extends BaseFragmentPh {
    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    private void goToNextStep( ){
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If getActivity returns null or the activity does not implement NextStepListener,
                // the resulting exception is swallowed and the click has no effect.
                try {
                    ((NextStepListener)getActivity()).onNextStep();
                } catch (Exception e){
                }
            }
        });
    }


    /**
     * Bound to a view by its numeric resource id, and forwards straight to goToNextStep.
     */
    @BindClick(2131296917)
    public void OnGuideViewNextButtonClicked(View view) {
        goToNextStep();
    }

    public interface NextStepListener {
        public void onNextStep();
    }
}
