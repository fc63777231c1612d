package com.talrizo.core.ui.viewpager;

/**
 * The page listener of LoopViewPager under the name some screens give it: the same as
 * {@link LoopViewPager.OnLoopPageChangeListener}.
 */
public interface LoopOnPageChangeListener extends LoopViewPager.OnLoopPageChangeListener {
}
