package com.talrizo.core;

/**
 * Drawables of the core views, handed on from R.
 */
public final class ChartDrawableIds {
    public static final int chart_bg0 = R.drawable.chart_bg0;
    public static final int chart_bg2 = R.drawable.chart_bg2;
    public static final int chart_center_tint0 = R.drawable.chart_center_tint0;
    public static final int chart_center_tint_color0 = R.drawable.chart_center_tint_color0;
    public static final int chart_circle = R.drawable.chart_circle;
    public static final int chart_circle_2 = R.drawable.chart_circle_2;
    public static final int chart_fade_red = R.drawable.chart_fade_red;
    public static final int loading = R.drawable.loading;
    public static final int page_indicator = R.drawable.page_indicator;
    public static final int transparent = R.drawable.transparent;
}
