/*
 * Download listener that VideoLoader attaches to the first download task, holding that loader and
 * the target file. Only error and job-finished are overridden, and each posts a runnable to the UI
 * thread, where the activity's views may be touched.
 */
package com.valnovio.talrizo.module.movement;

import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.thread.MainThreadUtil;

import java.io.File;

class DownloadListener2 extends DownloadTask.EmptyDownloadListener {

    final VideoLoader loader;
    final File file;

    DownloadListener2(VideoLoader loader, File file) {
        this.loader = loader;
        this.file = file;
    }

    @Override
    public void onDownloadJobError(DownloadTask task, DownloadItem item, int errorCode) {
        MainThreadUtil.runOnUiThread(new DownloadErrorRunnable(this));
    }

    @Override
    public void onDownloadJobFinished(DownloadTask task) {
        MainThreadUtil.runOnUiThread(new DownloadSuccessRunnable(this));
    }
}
