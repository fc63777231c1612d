package com.talrizo.mediaplayer.view;

/**
 * The engine a VideoView plays with: ExoPlayer (ExoVideoView) or ijkplayer with hardware decoding (IJKVideoView).
 */
public enum PlayerType {
    Exo,
    Ijk_Hardware
}
