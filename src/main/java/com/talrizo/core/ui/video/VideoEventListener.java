package com.talrizo.core.ui.video;

/**
 * What the buttons and the seek bar of a VideoControl ask of the player. progress is a percentage
 * of the duration.
 */
public interface VideoEventListener {
    void play();

    void seek(int progress);

    void pause();
}
