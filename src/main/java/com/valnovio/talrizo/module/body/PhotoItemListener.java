/*
 * Connects grid item events to actions on BodyPhotosActivity: selection changes refresh the menu,
 * a tap opens a preview of the photo id, and a long press opens a delete confirmation handled by
 * DeleteConfirmListener.
 */
package com.valnovio.talrizo.module.body;

import com.talrizo.core.bean.body.BodyMeasurements;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

class PhotoItemListener implements BodyPhotosActivity.PhotoClickListener {

    final BodyPhotosActivity activity;

    PhotoItemListener(BodyPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged() {
        activity.refreshMenu();
    }

    @Override
    public void onItemClicked(BodyMeasurements bodyMeasurements) {
        FlowUtil.startImagePreview(activity.getActivity(), bodyMeasurements.getPhotoId());
    }

    @Override
    public void onItemLongClicked(BodyMeasurements bm) {
        // The delete button's listener gets this object and the record, so the later callbacks can
        // reach the activity and the photo.
        ViewUtil.showAlert(activity.getHostInterface(), "删除该照片", "删除", "取消", new DeleteConfirmListener(this, bm), null);
    }

}
