/*
 * Makes a ViewPager rebuild every page on a data change. notifyDataSetChanged sets POSITION_NONE
 * before calling super, so getItemPosition reports each page as gone. finishUpdate then restores
 * POSITION_UNCHANGED once that pass completes.
 */
package com.talrizo.core.ui.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

	protected int forcedPosition = POSITION_UNCHANGED;

	public BaseFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		try {
			super.finishUpdate(container);
			this.forcedPosition = POSITION_UNCHANGED;
		} catch (Exception e) {

		}
	}

	@Override
	public int getItemPosition(Object object) {
		return this.forcedPosition;
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			this.forcedPosition = POSITION_NONE;
			super.notifyDataSetChanged();
		} catch (Throwable e) {
		}
	}
}
