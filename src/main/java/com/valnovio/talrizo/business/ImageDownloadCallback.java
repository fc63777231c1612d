/*
 * Receives the result of one sticker image download, queues the PNG write on a background thread,
 * and at once asks StickerManager for the next pending image, so downloads run one after another
 * without waiting for the save to finish.
 */
package com.valnovio.talrizo.business;

import android.content.Context;
import android.graphics.Bitmap;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;

class ImageDownloadCallback implements Callback2<Bitmap> {

    final StickerManager manager;
    final String imageName;

    ImageDownloadCallback(StickerManager manager, String imageName) {
        this.manager = manager;
        this.imageName = imageName;
    }

    @Override
    public void callback(Bitmap data) {
        // A null bitmap from a failed download is skipped, but the queue still advances below.
        if (data != null) {
            BackgroundExecutor.runOnMultiThreadQueue(new ImageSaveTask(this, data));
        }
        manager.startNextDownload();
    }

    class ImageSaveTask implements Runnable {
        final ImageDownloadCallback outer;
        final Bitmap bitmap;

        ImageSaveTask(ImageDownloadCallback outer, Bitmap bitmap) {
            this.outer = outer;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            Context context = AppManager.getInstance().getAppContext();
            // The file name comes from the fixed local form of the server name, so it matches
            // StickerManager's sticker_ cache names.
            MediaFileUtil.storePng(context, outer.manager.getCachedNameByLocalName(PhotoUtil.getFixedLocalImageName(outer.imageName)), bitmap);
        }
    }
}
