/*
 * Opens the video player for a single video, passing the video and the pay context as JSON
 * strings, and then marks the video as played.
 */
package com.valnovio.talrizo.module;

import android.content.Intent;

import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.module.player.video.VideoPlayerActivity;

class VideoPlayerRunnable implements Runnable {
    private final VideoPlayRunnable parent;

    VideoPlayerRunnable(VideoPlayRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Intent intent = new Intent(parent.host.getContext(), VideoPlayerActivity.class);
        intent.putExtra("KEY_O_VIDEO_BEAN", JsonUtil.toJsonString(parent.video));
        // Uses the payContext given to VideoPlayRunnable, which may be null even when a host
        // context was resolved there.
        intent.putExtra("KEY_O_PAY_CONTEXT", JsonUtil.toJsonString(parent.payContext));
        parent.host.startActivityForResult(intent, parent.requestCode);

        PaymentManager.getInstance().setVideoHasPlayed(parent.video.getId());
    }
}
