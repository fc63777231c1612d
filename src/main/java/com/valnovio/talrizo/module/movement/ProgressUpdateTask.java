/*
 * Recomputes overall download progress on the UI thread from one movement's video item, then
 * writes the percentage to the activity's progress bar and label.
 */
package com.valnovio.talrizo.module.movement;

import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadTask;

class ProgressUpdateTask implements Runnable {
    final StructedPreviewDownloadListener listener;
    final DownloadInfo info;
    final DownloadTask task;
    final DownloadItem item;
    ProgressUpdateTask(StructedPreviewDownloadListener listener, DownloadInfo info, DownloadTask task, DownloadItem item) {
        this.listener = listener;
        this.info = info;
        this.task = task;
        this.item = item;
    }
    @Override
    public void run() {
        // Uses the first item of the passed info unless an item of the task carries the video
        // extra.
        DownloadItem video = info.getItems().get(0);
        for (DownloadItem downloadItem : task.getInfo().getItems()) {
            if ("video".equals(downloadItem.getExtra())) {
                video = downloadItem;
                break;
            }
        }

        int partProgress = 0;
        if (video.getLength() > 0) {
            // Scales the video's fraction into this movement's share; e.g. position 50 of length
            // 200 with 33 per item gives 0.25 * 33 = 8.25, truncated to 8. A zero length leaves it
            // at 0.
            partProgress = (int) (1.0f * video.getPosition() / video.getLength() * listener.percentPerItem);
        }

        // Earlier movements count as fully done: index 2 with 33 per item plus 8 gives 74 percent.
        int percent = listener.index * listener.percentPerItem + partProgress;

        listener.activity.progressBar.setProgress(percent);
        listener.activity.downloadText.setText("训练视频下载中 完成" + percent + "%");
    }
}
