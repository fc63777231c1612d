package com.talrizo.core.ui.chart;

/**
 * The value range of one data series of a ChartDataAdapter. A new region holds no values yet:
 * min is above max until a value is taken in.
 */
public class ChartRegion {
	public float min = Float.MAX_VALUE;
	public float max = -Float.MAX_VALUE;
}
