package com.talrizo.core;

/**
 * View ids of the core layouts, handed on from R.
 */
public final class ChartViewIds {
    public static final int confirmButton = R.id.confirmButton;
    public static final int indicator = R.id.indicator;
    public static final int noRecord = R.id.noRecord;
    public static final int pageIndicatorContent = R.id.pageIndicatorContent;
    public static final int pageIndicatorScrollView = R.id.pageIndicatorScrollView;
    public static final int record = R.id.record;
    public static final int recyclerView = R.id.recyclerView;
    public static final int tag_view_holder_adapter = R.id.tag_view_holder_adapter;
    public static final int tag_view_holder_adapter_1 = R.id.tag_view_holder_adapter_1;
    public static final int text = R.id.text;
    public static final int unit = R.id.unit;
}
