/*
 * Receives the result of the delete upload. It hides the loading indicator, then on success
 * schedules RemovePhotoRunnable on the UI thread; on failure it shows the network error from the
 * response.
 */
package com.valnovio.talrizo.module.body;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class UploadFinishedCallback implements ActionTask.ResultCallback<ResponseBean>{

    final DeleteConfirmListener confirmListener;

    UploadFinishedCallback(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
        // Runs before the success check, so the indicator is hidden on both paths.
        confirmListener.listener.activity.dismissLoading();
        if (ResponseBean.isSuccess(responseBean)) {
            // The list change is posted to the UI thread so the adapter is changed only there,
            // whichever thread delivers this callback.
            MainThreadUtil.runOnUiThread(new RemovePhotoRunnable(this));
        } else {
            confirmListener.listener.activity.showNetworkError(responseBean);
        }
    }

}
