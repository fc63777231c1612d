package com.valnovio.talrizo.module.timer;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.stopwatch.StopwatchFragment;

/**
 * Timer home opened by FlowUtil.startTimerList: the timer list and the stopwatch as two tabs over a
 * pager. Both pages stay alive, so a running stopwatch keeps counting while the timer tab shows.
 */
@BindLayout(R.layout.timer_list)
public class TimerListActivity extends BaseActivityPh {

    TimerListFragment timerFragment = new TimerListFragment();
    StopwatchFragment stopwatchFragment = new StopwatchFragment();

    @BindView(R.id.tabTimer)
    RadioButton timerTabButton;
    @BindView(R.id.tabStopwatch)
    RadioButton stopwatchTabButton;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @Override
    protected void init(Bundle savedInstanceState) {
        final RadioButton[] buttons = new RadioButton[]{timerTabButton, stopwatchTabButton};

        timerTabButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The current page is checked first, so tab and page do not re-trigger each other.
                if (isChecked && viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        stopwatchTabButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Index matches the pager order: 0 is the timer list, 1 the stopwatch.
                buttons[position].setChecked(true);
            }
        });
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        timerTabButton.setChecked(true);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? timerFragment : stopwatchFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
