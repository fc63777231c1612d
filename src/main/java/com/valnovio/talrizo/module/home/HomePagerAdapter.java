package com.valnovio.talrizo.module.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of the home screen: the tab fragments HomeActivity2 created, one page per tab.
 */
class HomePagerAdapter extends FragmentPagerAdapter {

    final HomeActivity2 activity;

    HomePagerAdapter(HomeActivity2 activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return activity.pages[position];
    }

    @Override
    public int getCount() {
        return activity.pages.length;
    }
}
