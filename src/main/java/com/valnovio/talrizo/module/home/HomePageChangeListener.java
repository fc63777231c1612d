package com.valnovio.talrizo.module.home;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the tab bar on the page shown, however the page was reached (tab tap or swipe).
 */
class HomePageChangeListener implements ViewPager.OnPageChangeListener {

    final HomeActivity2 activity;

    HomePageChangeListener(HomeActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
