/*
 * Result callback for a request answered with a plain ResponseBean: when the request finishes, it
 * runs the runnable held by the AvatarDownloadCallback given to it.
 */
package com.talrizo.core.business.login;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class AvatarUpdateDoneCallback
        implements ActionTask.ResultCallback<ResponseBean> {
    final AvatarDownloadCallback downloadCallback;

    AvatarUpdateDoneCallback(AvatarDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
        // Response and result are not checked, so the runnable runs after a failed request as well
        // as a successful one.
        this.downloadCallback.runnable.run();
    }
}
