package com.talrizo.core.ui.video;

import android.media.MediaPlayer;

/**
 * Keeps a VideoControlVideoView in step with its player: the loading indicator goes once the video
 * is prepared or fails, and the screen is told when it ends.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private final VideoControlVideoView control;

    VideoPreparedListener(VideoControlVideoView control) {
        this.control = control;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        control.setLoadingVisible(false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (control.controlListener != null) {
            control.controlListener.onPlayCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        control.setLoadingVisible(false);
        return true;
    }
}
