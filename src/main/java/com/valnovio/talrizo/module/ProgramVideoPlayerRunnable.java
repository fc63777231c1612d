/*
 * Opens the video player for a daily program entry, passing the entry and the pay context as JSON
 * strings plus the preview flag, and then marks the video as played.
 */
package com.valnovio.talrizo.module;

import android.content.Intent;

import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.module.player.video.VideoPlayerActivity;

class ProgramVideoPlayerRunnable implements Runnable {
    private final ProgramPlayRunnable parent;

    ProgramVideoPlayerRunnable(ProgramPlayRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Intent intent = new Intent(parent.host.getContext(), VideoPlayerActivity.class);
        intent.putExtra("KEY_O_PROGRAM_DAILY", JsonUtil.toJsonString(parent.programDaily));
        intent.putExtra("KEY_B_IS_PREVIEW", parent.isPreview);
        intent.putExtra("KEY_O_PAY_CONTEXT", JsonUtil.toJsonString(parent.payContext));
        parent.host.startActivityForResult(intent, parent.requestCode);

        // Recorded as soon as the activity is requested, not when playback finishes.
        PaymentManager.getInstance().setVideoHasPlayed(parent.programDaily.getVideoId());
    }
}
