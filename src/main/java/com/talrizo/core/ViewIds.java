package com.talrizo.core;

/**
 * View ids of the core video views and adapters, handed on from R.
 */
public final class ViewIds {
    public static final int bottomFrame = R.id.bottomFrame;
    public static final int bottomFrameBackground = R.id.bottomFrameBackground;
    public static final int elapseTime = R.id.elapseTime;
    public static final int leftTime = R.id.leftTime;
    public static final int pause = R.id.pause;
    public static final int play = R.id.play;
    public static final int progressBar = R.id.progressBar;
    public static final int seekBar = R.id.seekBar;
    public static final int share = R.id.share;
    public static final int tag_view_holder = R.id.tag_view_holder;
    public static final int title = R.id.title;
    public static final int topFrame = R.id.topFrame;
    public static final int topFrameBackground = R.id.topFrameBackground;
    public static final int videoControl = R.id.videoControl;
    public static final int videoView = R.id.videoView;
}
