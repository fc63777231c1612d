package com.valnovio.talrizo.module.train.cat;

import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.viewpager.LoopViewPager;

/**
 * Keeps the header page indicator in step with the looping pager.
 */
class ProgramCategoryActivity$1 implements LoopViewPager.OnLoopPageChangeListener {
    final ProgramCategoryActivity activity;
    final PageIndicator pageIndicator;

    ProgramCategoryActivity$1(ProgramCategoryActivity programCategoryActivity, PageIndicator pageIndicator) {
        this.activity = programCategoryActivity;
        this.pageIndicator = pageIndicator;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position, int loopPosition) {
        // The indicator follows position; loopPosition is not used.
        this.pageIndicator.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, int fromPosition, float positionOffset, int positionOffsetPixels) {
    }
}
