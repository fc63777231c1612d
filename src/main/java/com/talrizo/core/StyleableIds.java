package com.talrizo.core;

/**
 * Styleables of the core views, handed on from R.
 */
public final class StyleableIds {
    public static final int[] blurImageView = R.styleable.blurImageView;
    public static final int blurImageView_blurHeight = R.styleable.blurImageView_blurHeight;
}
