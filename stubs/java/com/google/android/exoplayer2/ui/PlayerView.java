/*
 * Stand-in for ExoPlayer 2.9-2.11 (com.google.android.exoplayer:exoplayer-core/-ui), which Maven Central does not
 * serve. Only the members the project calls; written from the project's callers (mediaplayer.view.ExoVideoView).
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * A view that shows a player. The stand-in draws nothing; it keeps the player and the settings given.
 */
public class PlayerView extends FrameLayout {
    private Player player;
    private boolean useController = true;
    private int resizeMode;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }
}
