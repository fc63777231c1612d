package com.talrizo.core.ui.video;

/**
 * Told when the share button of a VideoControl is clicked.
 */
public interface VideoShareListener {
    void onShareClicked();
}
