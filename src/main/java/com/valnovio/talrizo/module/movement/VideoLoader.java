/*
 * Reached through the storage-permission check in MovementDetailActivity.onStart. It reads the
 * activity's movement and progress bar directly, so it must run after init has set them.
 */
package com.valnovio.talrizo.module.movement;

import android.view.View;

import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.business.download.MovementDownloadManager;

import java.io.File;
import java.util.List;

// Plays the cached movement video, downloading it first when it is missing.
class VideoLoader implements Runnable {

    final MovementDetailActivity activity;

    VideoLoader(MovementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The path is derived from the movement's data whether or not the file exists, and only
        // its presence picks the branch.
        File file = MovementDownloadManager.getInstance().getVideoFile(activity.movement.getData());
        if (!file.exists()) {
            activity.progressBar.setVisibility(View.VISIBLE);
            List<DownloadTask> tasks = MovementDownloadManager.getInstance().startDownload(activity.movement);
            activity.downloadListener = new DownloadListener2(this, file);
            // Only the first task gets the listener, so that task alone decides playback or the
            // error message; an empty list would throw here.
            tasks.get(0).addListener(activity.downloadListener);
        } else {
            activity.playVideo(file);
        }
    }
}
