package com.talrizo.core.ui.video;

/**
 * What a VideoControlVideoView tells its screen about playback. nowProgress and duration are in ms.
 */
public interface VideoControlListener {
    void onPlayClicked();

    void onPlayStarted();

    void onPlayCompleted();

    void onCloseClicked();

    void onPanelHidden();

    void onProgressChanged(int nowProgress, int duration);

    default void onPaused() {
    }
}
