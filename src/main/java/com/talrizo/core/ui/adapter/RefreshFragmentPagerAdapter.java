/*
 * FragmentPagerAdapter that forces every page to be rebuilt on notifyDataSetChanged. It sets
 * lastPosition to -2, the value PagerAdapter reads as POSITION_NONE, so getItemPosition reports
 * every page as gone. Once the pager has updated, finishUpdate restores -1, which is
 * POSITION_UNCHANGED.
 */
package com.talrizo.core.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class RefreshFragmentPagerAdapter extends FragmentPagerAdapter {

	protected int lastPosition = -1;

	@Override
	public void finishUpdate(ViewGroup container) {
		try {
			super.finishUpdate(container);
			lastPosition = -1;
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

	public RefreshFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

}
