package com.talrizo.core;

/**
 * Styles of the core dialogs, handed on from R.
 */
public final class ThemeAttrs {
    public static final int Theme_AppCompat_Light_Translucent_NoActionBar = R.style.Theme_AppCompat_Light_Translucent_NoActionBar;
    public static final int Theme_AppCompat_Light_Translucent_NoActionBar_FullScreen = R.style.Theme_AppCompat_Light_Translucent_NoActionBar_FullScreen;
    public static final int dialogAnim = R.style.dialogAnim;
}
