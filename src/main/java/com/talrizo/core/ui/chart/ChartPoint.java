/*
 * Mutable record for one chart item: labels, values, a missing flag and the position where it was
 * last drawn.
 */
package com.talrizo.core.ui.chart;

public class ChartPoint {

	public String label;
	public String description;
	public String subLabel;
	public float extra;
	public boolean missing;
	public float value;
	public float primaryValue;
	public float secondaryValue;
	public float screenX, screenY;
	public Object tag;

}
