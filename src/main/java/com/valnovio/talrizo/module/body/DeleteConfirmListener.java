/*
 * Handles confirmation of the delete-photo dialog. It shows a loading indicator and uploads a
 * version of the record with an empty photo id, and it passes itself to UploadFinishedCallback so
 * the result can reach the same record and activity.
 */
package com.valnovio.talrizo.module.body;

import android.content.DialogInterface;

import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.util.JsonUtil;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final PhotoItemListener listener;
    final BodyMeasurements bm;

    DeleteConfirmListener(PhotoItemListener listener, BodyMeasurements bm) {
        this.listener = listener;
        this.bm = bm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The loading indicator is dismissed in UploadFinishedCallback whether the upload succeeds
        // or fails; the which argument is not checked.
        listener.activity.showDefaultLoading();
        // The photo is removed by uploading a copy of the record with its photo id cleared.
        BodyMeasurements bm100 = JsonUtil.copyBean(bm, BodyMeasurements.class);
        bm100.setPhotoId("");
        // The upload is sent bm100, while bm stays the object RemovePhotoRunnable later removes
        // from the adapter list.
        ContextManager.getInstance().requestUploadBodyMeasurements(listener.activity.getContext(), bm100, new UploadFinishedCallback(this));
    }

}
