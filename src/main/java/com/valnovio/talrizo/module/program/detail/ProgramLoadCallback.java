/*
 * Completes startup when the program was not cached. The loading indicator started in init is
 * dismissed. A successful, non-empty response goes to ProgramLoadedRunnable on the UI thread, and
 * anything else shows a network error.
 */
package com.valnovio.talrizo.module.program.detail;

import android.os.Bundle;

import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class ProgramLoadCallback implements ActionTask.ResultCallback<ProgramResponseBean> {
    final ProgramDetailActivity detailActivity;
    final Bundle bundle;
    ProgramLoadCallback(ProgramDetailActivity detailActivity, Bundle bundle){
        this.detailActivity = detailActivity;
        this.bundle = bundle;
    }
    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, final ProgramResponseBean bean) {
        detailActivity.dismissLoading();
        // Only the first program of the list is used, so an empty list is treated like a failure.
        if (ResponseBean.isSuccess(bean) && bean.getPrograms().size() > 0) {
            MainThreadUtil.runOnUiThread(new ProgramLoadedRunnable(this, bean));
        } else {
            detailActivity.showNetworkError(bean);
        }
    }
}
