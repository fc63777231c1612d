package com.talrizo.core;

/**
 * Layouts of the core menus and video views, handed on from R.
 */
public final class LayoutIds {
    public static final int menu_image = R.layout.menu_image;
    public static final int menu_text = R.layout.menu_text;
    public static final int video_control = R.layout.video_control;
    public static final int video_play = R.layout.video_play;
    public static final int video_play_white_list = R.layout.video_play_white_list;
}
