package com.talrizo.core.ui.video;

/**
 * Told by a VideoControlVideoView when playback starts or pauses, and of the progress (ms) while
 * it plays.
 */
public interface VideoControlListener {
    void onPlayed();

    void onPaused();

    void onProgress(int total, int current);
}
