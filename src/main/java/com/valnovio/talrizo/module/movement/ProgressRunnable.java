/*
 * Updates the activity's progress bar and text with the overall download percent. Each movement
 * counts as an equal step, plus the fraction done of the current item.
 */
package com.valnovio.talrizo.module.movement;

import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadTask;

class ProgressRunnable implements Runnable {

    final MovementsDownloadListener self;
    final DownloadInfo info;
    final DownloadTask task;
    final DownloadItem downloadItem;

    ProgressRunnable(MovementsDownloadListener self, DownloadInfo info, DownloadTask task, DownloadItem downloadItem) {
        this.self=self;
        this.info = info;
        this.task = task;
        this.downloadItem = downloadItem;
    }

    @Override
    public void run() {
            // Prefers the task's item whose extra is "video", and falls back to the first item of
            // the given info.
            DownloadItem downloadItem = info.getItems().get(0);
            for (DownloadItem item : task.getInfo().getItems()) {
                if ("video".equals(item.getExtra())) {
                    downloadItem = item;
                    break;
                }
            }
            final float itemLen = downloadItem.getLength() > 0 ? (downloadItem.getPosition() * 1f / downloadItem.getLength()) : 0;
            // For example, index 1, step 33 and half done give 33 + 16.5, which truncates to 49.
            final int percent = (int) (self.index * self.stepPercent + itemLen * self.stepPercent);
            self.activity.progressBar.setProgress(percent);
            self.activity.downloadText.setText("训练视频下载中 完成" + percent + "%");
    }
}
