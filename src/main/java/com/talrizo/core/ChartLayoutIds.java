package com.talrizo.core;

/**
 * Layouts of the core screens and views, handed on from R.
 */
public final class ChartLayoutIds {
    public static final int change_server = R.layout.change_server;
    public static final int change_server_item = R.layout.change_server_item;
    public static final int chart_text_indicator = R.layout.chart_text_indicator;
    public static final int chart_text_indicator1 = R.layout.chart_text_indicator1;
    public static final int common_loading_view = R.layout.common_loading_view;
    public static final int page_indicator = R.layout.page_indicator;
}
