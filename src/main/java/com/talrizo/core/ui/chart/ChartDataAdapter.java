/*
 * Supplies chart points to a view by index and keeps the value ranges (regions) the view scales
 * them against. getPoint caches each non-null point from getPointAtIndex, so later reads reuse the
 * same object. A view registers itself through setObserver and is held weakly. notifyDataSetChange
 * rescans every item to rebuild two ranges, one for value and one for secondaryValue, resets a
 * flag on the known chart view types, and requests a redraw.
 */
package com.talrizo.core.ui.chart;

import android.view.View;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChartDataAdapter {
	/**
	 * Weak so the adapter does not keep the view alive; null until setObserver is called.
	 */
	WeakReference<View> observerRef;

	/**
	 * Filled by getPoint and cleared only by notifyDataSetChange(true), so points stay cached
	 * across redraws until then.
	 */
	Map<Integer, ChartPoint> pointCache = new HashMap<>();

	/**
	 * Replaced as a whole by setRegion; after notifyDataSetChange, index 0 holds the value range
	 * and index 1 the secondaryValue range.
	 */
	List<ChartRegion> regions = new ArrayList<>();

	/**
	 * When false, notifyDataSetChange still clears the cache but skips recomputing regions and
	 * redrawing.
	 */
	boolean notifyEnabled = true;

	public abstract int getItemCount();

	/**
	 * Requires at least one region; a region with max equal to min still counts as valid, and only
	 * max below min fails.
	 */
	public boolean hasValidRegions() {
		if(regions.size() == 0 ) return false;

		for(ChartRegion r : regions) {
			if(r.max - r.min < 0 ){
				return false;
			}
		}
		return true;
	}

	public abstract ChartPoint getPointAtIndex(int index);
	/**
	 * A null result is not cached, so getPointAtIndex is asked again on the next call for that
	 * index.
	 */
	final public ChartPoint getPoint(int index) {
		ChartPoint point = this.pointCache.get(index);
		if(point != null) return point;
		point = this.getPointAtIndex(index);
		if(point != null) {
			this.pointCache.put(index, point);
		}

		return point;
	}

	/**
	 * An index past the end gives a fresh default region instead of throwing.
	 */
	public ChartRegion getRegion(int index) {
		if(index < this.regions.size()) {
			return this.regions.get(index);
		}
		return new ChartRegion();
	}

	public void notifyDataSetChange(boolean resetCache) {
		View view = this.observerRef != null ? this.observerRef.get() : null;
		if (resetCache) {
			this.pointCache.clear();
		}

		if(view != null && notifyEnabled) {
			ChartRegion r1 = new ChartRegion();
			ChartRegion r2 = new ChartRegion();
			// Any exception, such as a null point, stops the scan at that item, and the ranges
			// gathered so far are still applied below.
			try {

				for(int i = 0 ; i < this.getItemCount() ; i ++ ) {
					ChartPoint p = this.getPoint(i);

					if(r1.max < p.value) r1.max = p.value;
					if(r1.min > p.value) r1.min = p.value;

					if(r2.max < p.secondaryValue) r2.max = p.secondaryValue;
					if(r2.min > p.secondaryValue) r2.min = p.secondaryValue;

				}
			}
			catch(Exception e) {}

			// Clears one flag on whichever known view class is observing; other view types get no
			// flag change.
			if (view instanceof ChartView) {
				((ChartView)view).layoutDone = false;
			}
			else if(view instanceof ChartViewFromEnd) {
				((ChartViewFromEnd)view).snapEnabled = false;
			}
			else if(view instanceof ChartViewFromEnd1) {
				((ChartViewFromEnd1)view).drawn = false;
			}
			else if(view instanceof ChartViewFromEnd2) {
				((ChartViewFromEnd2)view).needsScrollAdjust = false;
			}
			// Passing r1 before r2 makes getRegion(0) the primary range and getRegion(1) the
			// secondary one.
			this.setRegion(r1, r2);

			view.postInvalidate();
			ViewCompat.postInvalidateOnAnimation(view);
		}
	}

	/**
	 * The runnable is silently dropped when no view is attached or the view has been collected.
	 */
	public void post(Runnable runnable) {
		View view = this.observerRef != null ? this.observerRef.get() : null;
		if(view != null) {
			view.post(runnable);
		}
	}

	public void setObserver(View chartView) {
		this.observerRef = new WeakReference<View>(chartView);
	}

	/**
	 * A null or empty call leaves the regions unchanged; otherwise the list is replaced in
	 * argument order.
	 */
	public void setRegion(ChartRegion... region) {
		if(region != null && region.length > 0) {
			this.regions.clear();
			for(ChartRegion r : region) {
				this.regions.add(r);
			}
		}
	}

}
