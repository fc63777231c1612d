package com.valnovio.talrizo.module.pic.filter.handle;

import android.view.Gravity;
import android.widget.FrameLayout;

class UpdatePreviewLayout implements Runnable {
    final ApplyFilterTask applyTask;

    UpdatePreviewLayout(ApplyFilterTask applyTask) {
        this.applyTask = applyTask;
    }

    // Sizes the sticker panel to the displayed image using the preview's scale factor
    @Override
    public void run() {
        float[] values = new float[9];
        PictureFilterActivity pictureFilterActivity = this.applyTask.loadTask.changeTask.activity;
        pictureFilterActivity.previewPanel.previewImageView.getImageMatrix().getValues(values);
        // values[0] is the matrix's x scale. The panel gets the bitmap size times that scale, e.g.
        // 1620x2160 at 0.5 becomes 810x1080. A non-positive scale falls back to MATCH_PARENT.
        float scale = values[0];
        int width = scale > 0.0f ? (int) (((float) pictureFilterActivity.originalBitmap.getWidth()) * scale) : FrameLayout.LayoutParams.MATCH_PARENT;
        int height = scale > 0.0f ? (int) (scale * ((float) pictureFilterActivity.originalBitmap.getHeight())) : FrameLayout.LayoutParams.MATCH_PARENT;
        pictureFilterActivity.previewPanel.stickerPannel.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        // Stickers are restored only after the panel has its new size.
        pictureFilterActivity.previewPanel.stickerPannel.recoveryFromHistoryState(this.applyTask.state);
    }
}
