/*
 * Uses the same page-refresh scheme for a plain PagerAdapter, with one difference: finishUpdate
 * resets lastPosition to -1 before calling super, so the reset happens even if super throws.
 */
package com.talrizo.core.ui.adapter;

import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class RefreshPagerAdapter extends PagerAdapter {

	protected int lastPosition = -1;

	@Override
	public void finishUpdate(ViewGroup container) {
		try {
			lastPosition = -1;
			super.finishUpdate(container);
		} catch(Exception e) {}
	}

	@Override
	public int getItemPosition(Object object) {
		return lastPosition;
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			lastPosition = -2;
			super.notifyDataSetChanged();
		}catch (Throwable e){}
	}
}
